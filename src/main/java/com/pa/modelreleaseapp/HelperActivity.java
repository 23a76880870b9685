package com.pa.modelreleaseapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pa.modelreleaseapp.fragments.ContactDetailsFragment;
import com.pa.modelreleaseapp.fragments.ContactsFragment;
import com.pa.modelreleaseapp.fragments.PickContactsFragment;
import com.pa.modelreleaseapp.fragments.ProfileFragment;
import com.pa.modelreleaseapp.helpers.AppUtils;

/**
 * Hosts one screen chosen by the int extra "code": 4 and 5 the profile (complete it, or a new
 * one), 6 the phone's contacts to import, 7 a new contact, 8 a saved contact ("contactID") and
 * 9 the contacts to pick one from. The extras become the fragment's arguments.
 */
public class HelperActivity extends AppCompatActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_helper);

        fragment = getSupportFragmentManager().findFragmentById(R.id.helper_container);
        if (fragment == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            switch (extras.getInt("code")) {
                case 4:
                case 5:
                    fragment = new ProfileFragment();
                    break;
                case 6:
                    fragment = new PickContactsFragment();
                    break;
                case 7:
                case 8:
                    fragment = new ContactDetailsFragment();
                    break;
                case 9:
                    fragment = new ContactsFragment();
                    break;
                default:
                    finish();
                    return;
            }
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.helper_container, fragment).commit();
        }
    }

    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    public void finishWithoutResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void onContactsPicked() {
        finishWithoutResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hosted fragments ask through this activity, so the answer is handed on to them.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
