/*
 * Builds the settings screen from pref_general, keeps summaries in step with stored values, and
 * wires click actions for PIN change, template restore, export, document order and two colour
 * pickers. onCreate replays stored values through onPreferenceChange while preferencesReady is
 * false, so that pass only sets summaries; afterwards user changes can start Google sign-in,
 * permission requests, account pickers or an app restart. The Drive sync switch runs sign-in with
 * the Drive file scope, and onActivityResult passes the result to handleSignInTask, which stores
 * the outcome. Backup switches need contact permissions and then store a chosen Google account
 * name; applyPackageFeatureLocks disables entries by package label.
 */
package com.pa.modelreleaseapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.pa.modelreleaseapp.adapter.ReorderableSimpleAdapter;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.helpers.ReleaseExporter;
import com.pa.modelreleaseapp.widgets.CustomColorPreference;
import com.pa.modelreleaseapp.widgets.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each preference handed to initPreferenceValue gets this activity as its change listener, so a
 * single onPreferenceChange tells them apart by key.
 */
public class SettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {


    /**
     * This is never initialised here, so it holds 0 unless assigned. That keeps it distinct from
     * the sign-in code (1) that onActivityResult also tests and the permission code (2) that
     * onRequestPermissionsResult answers.
     */
    private static int resolutionRequestCode;
    /**
     * Request code for the sign-in intent started by launchSignInIntent; onActivityResult only
     * parses a result that carries this code and a non-null intent.
     */
    private static int googleSignInRequestCode = 1;
    /**
     * Sent with the contact permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static int permissionRequestCode = 2;
    /**
     * False throughout onCreate and true after it, so onPreferenceChange can tell a replay of
     * stored values from a change the user made; sign-in, account pickers and restarts are all
     * gated on it.
     */
    private boolean preferencesReady;
    // The backup switch that asked for the contact permissions last.
    private String permissionPreferenceKey;
    /**
     * Created by startGoogleSignIn and dismissed by the listeners in handleSignInTask, so
     * handleSignInTask relies on startGoogleSignIn having run first in this instance.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared instance whose getText value is compared with the package labels in
     * applyPackageFeatureLocks.
     */
    private LicenseManager packageSource;

    /**
     * Built once in onCreate from the Drive-scoped options; launchSignInIntent takes its sign-in
     * intent from here.
     */
    private GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        packageSource = LicenseManager.Companion.getInstance();
        // Keeps the replay below free of side effects until the last step of onCreate sets this
        // back to true.
        preferencesReady = false;

        // The hierarchy must be inflated before any findPreference call below, since each of those
        // calls looks up a key in it.
        addPreferencesFromResource(R.xml.pref_general);
        // Runs before the values are replayed, so the summaries and switch states set below
        // reflect the corrected stored flags.
        resetUnavailableSyncSwitches();

        // Asks for basic sign-in, the profile and Drive's per-file scope; the client built from
        // these options is the one startGoogleSignIn later launches.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(Drive.SCOPE_FILE)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso);

        // A language list with fewer than two values offers no choice, so it is removed instead of
        // registered; with a single value, for example, it never reaches onPreferenceChange and
        // the locale relaunch can't be triggered from this screen.
        ListPreference listPreference = (ListPreference) findPreference(getString(R.string.NAL_pref_language_key));
        if (listPreference.getEntryValues().length < 2) {
            PreferenceScreen generalPreferenceScreen = (PreferenceScreen) findPreference(getString(R.string.NAL_general_preference_screen_key));
            generalPreferenceScreen.removePreference(listPreference);
        } else {
            initPreferenceValue(listPreference);
        }


        // Returning true marks the click as handled; the PIN dialog itself comes from AppUtils.
        findPreference(getResources().getString(R.string.NAL_pref_change_pin_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                AppUtils.showPinDialog(true,true,SettingsActivity.this);
                return true;
            }

        });


        // Asks for confirmation first; only the OK button restores the default templates, and
        // Cancel closes the dialog with nothing changed.
        findPreference(getResources().getString(R.string.NAL_pref_restore_templates_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
                alertDialog.setMessage(R.string.pref_restore_templates_summary)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A new helper is made for this click and closed right after the
                                // restore, so the activity holds none between clicks.
                                ReleaseDatabaseHelper dh = new ReleaseDatabaseHelper(SettingsActivity.this);

                                dh.restoreDefaultTemplates();

                                dh.close();

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });


                AlertDialog alert = alertDialog.create();

                alert.show();


                return true;
            }
        });

        // The dialog saves the new order itself, so nothing else is needed here.
        findPreference(getResources().getString(R.string.NAL_pref_document_order_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDocumentOrderDialog();
                return true;
            }
        });

        findPreference(getResources().getString(R.string.export_db_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {

                ReleaseExporter releaseExporter = new ReleaseExporter();
                releaseExporter.exportToExcel(SettingsActivity.this);

                // Returning false leaves the click unconsumed, so the preference's own default
                // click handling still runs after the export call.
                return false;
            }
        });

        // Each call makes this activity the listener and replays the stored value; with
        // preferencesReady still false, only summaries are set and no sign-in, permission request
        // or picker starts.
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_releases_drive_sync_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_auto_contact_backup_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_auto_backup_events_key)));

        // Display preferences get the same treatment; for locked packages their summaries are
        // replaced just below by applyPackageFeatureLocks.
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_theme_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_document_font_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_document_logo_size_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_logo_alignment_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_pref_info_alignment_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_document_model_size_key)));
        initPreferenceValue(findPreference(getString(R.string.NAL_document_signature_size_key)));


        // The picker opens on the stored text colour, or black when none is stored yet, and hands
        // the chosen colour to the CustomColorPreference.
        findPreference(getString(R.string.NAL_pref_text_color_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(R.string.pref_text_color_title)
                        .setColorShape(1)
                        .setAllowCustom(true)
                        .setAllowPresets(true)
                        .setShowAlphaSlider(true)
                        .setShowColorShades(true)
                        .setPresets(ColorPickerDialog.MATERIAL_COLORS)
                        .setColor(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(SettingsActivity.this.getString(R.string.NAL_pref_text_color_key), Color.BLACK))
                        .create();

                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {

                        // The dialog is dismissed before the colour is applied; what setColor does
                        // with the value is up to CustomColorPreference.
                        dialog.dismiss();
                        ((CustomColorPreference) findPreference(getString(R.string.NAL_pref_text_color_key))).setColor(color);
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                dialog.setCancelable(true);

                // The fragment tag includes the preference key, so the text and signature pickers
                // are shown under different tags.
                dialog.show(getFragmentManager(), "color_" + getString(R.string.NAL_pref_text_color_key));


                return true;
            }
        });


        // Same picker as the text colour, reading and updating the signature colour key instead.
        findPreference(getString(R.string.NAL_pref_signature_color_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogTitle(R.string.pref_signature_color_title)
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setColorShape(1)
                        .setAllowCustom(true)
                        .setAllowPresets(true)
                        .setShowAlphaSlider(true)
                        .setShowColorShades(true)
                        .setPresets(ColorPickerDialog.MATERIAL_COLORS)
                        .setColor(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(SettingsActivity.this.getString(R.string.NAL_pref_signature_color_key), Color.BLACK))
                        .create();

                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {

                        dialog.dismiss();
                        ((CustomColorPreference) findPreference(getString(R.string.NAL_pref_signature_color_key))).setColor(color);
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                dialog.setCancelable(true);

                dialog.show(getFragmentManager(), "color_" + getString(R.string.NAL_pref_signature_color_key));


                return true;
            }
        });


        // Runs after the replay so its lock summaries overwrite the ones onPreferenceChange just
        // set.
        applyPackageFeatureLocks();

        // From here on, onPreferenceChange treats each call as a user action.
        preferencesReady = true;

    }

    /**
     * Brings stored sync and backup flags and their switches into line before the screen is used.
     * Drive sync is turned off and marked unavailable when the Play services check fails. A false
     * contact backup flag is written back as false; only when it is true is the calendar flag
     * looked at, and a false calendar flag is likewise written back. For example, contact true
     * with events false unchecks events, while contact false with events true leaves events as
     * stored.
     */
    private void resetUnavailableSyncSwitches() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        SharedPreferences.Editor editor = prefs.edit();

        if (!AppUtils.checkPlayServices(this, false)) {
            Log.d("APPDEBUG", "isGooglePlayServicesAvailable");

            // The summary says why the switch is off, and both the stored flag and the switch are
            // cleared so they agree.
            findPreference(getString(R.string.NAL_pref_releases_drive_sync_key)).setSummary(getString(R.string.google_services_not_available));

            editor.putBoolean(getResources().getString(R.string.NAL_pref_releases_drive_sync_key), false);
            editor.apply();
            ((SwitchPreference) findPreference(getString(R.string.NAL_pref_releases_drive_sync_key))).setChecked(false);

        }

        Log.d("APPDEBUG", "contact_backup_" + prefs.getBoolean(getString(R.string.NAL_pref_auto_contact_backup_key), false));
        Log.d("APPDEBUG", "backup_events_" + prefs.getBoolean(getString(R.string.NAL_pref_auto_backup_events_key), false));

        if (!prefs.getBoolean(getString(R.string.NAL_pref_auto_contact_backup_key), false)) {

            ((SwitchPreference) findPreference(getString(R.string.NAL_pref_auto_contact_backup_key))).setChecked(false);
            editor.putBoolean(getResources().getString(R.string.NAL_pref_auto_contact_backup_key), false);
            editor.apply();
        } else {

            boolean calendarEnabled = prefs.getBoolean(getString(R.string.NAL_pref_auto_backup_events_key), false);
            if (!calendarEnabled) {
                ((SwitchPreference) findPreference(getString(R.string.NAL_pref_auto_backup_events_key))).setChecked(false);
                editor.putBoolean(getResources().getString(R.string.NAL_pref_auto_backup_events_key), false);
                editor.apply();
            }
        }

    }


    /**
     * Makes this activity the change listener for pref and then calls onPreferenceChange with its
     * stored value, so the summary is set right away. Switches and checkboxes read a boolean that
     * defaults to false; every other preference is read with getString, so any such preference
     * passed here must store a String, since getString throws ClassCastException for a value of
     * another type.
     */
    private void initPreferenceValue(Preference pref) {

        pref.setOnPreferenceChangeListener(this);


        if (pref instanceof SwitchPreference || pref instanceof CheckBoxPreference) {

            onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getBoolean(pref.getKey(), false));

        } else {

            onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getString(pref.getKey(), ""));
        }

    }


    /**
     * Returning true lets the preference save the new value; the only refusal is turning Drive
     * sync on without Play services. The onCreate replay runs the same paths, but each branch that
     * goes beyond summaries checks preferencesReady first, except the Play services check, which
     * can still clear Drive sync during the replay.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {

        if (pref instanceof SwitchPreference) {

            if (pref.getKey().equals(getString(R.string.NAL_pref_releases_drive_sync_key))) {
                // Only switching on needs checks; switching Drive sync off is simply accepted and
                // saved by the preference.
                if ((Boolean) value) {

                    if(!AppUtils.checkPlayServices(this,true)){
                        Log.d("APPDEBUG", "onPreferenceChange_isGooglePlayServicesAvailable");
                        pref.setSummary(getString(R.string.google_services_not_available));
                        saveDriveSyncEnabled(false);
                        ((SwitchPreference) pref).setChecked(false);
                        // Refused, so the switch doesn't turn itself back on after this returns.
                        return false;
                    }else if (preferencesReady) {
                        Log.d("APPDEBUG", "onPreferenceChange_userActing");
                        // The switch shows on while sign-in runs; handleSignInTask later writes
                        // the stored flag from the sign-in outcome.
                        startGoogleSignIn();
                    }
                }
            }

            // Turning a backup switch on needs the contact permissions first. With them, the
            // account picker opens now; without them ensureContactPermissions requests them, this
            // method still returns true so the switch turns on, and onRequestPermissionsResult
            // opens the picker once both are granted.
            if (pref.getKey().equals(getString(R.string.NAL_pref_auto_contact_backup_key))) {
                if ((Boolean) value && preferencesReady) {
                    if (ensureContactPermissions(pref)) {
                        showAccountPicker(pref.getTitle().toString(), pref);
                    }
                }
            } else if (pref.getKey().equals(getString(R.string.NAL_pref_auto_backup_events_key))) {
                // Calendar backup checks the same contact permissions and uses the same picker,
                // which chooses the account key to fill from the switch's key.
                if ((Boolean) value && preferencesReady) {
                    if (ensureContactPermissions(pref)) {
                        showAccountPicker(pref.getTitle().toString(), pref);
                    }
                }
            }
        } else {
            // Non-switch values are handled through their string form.
            String stringValue = value.toString();

            if (pref instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) pref;
                // findIndexOfValue gives -1 for a value not among the entry values, and the
                // summary is then left as it was. For example, a stored value equal to the second
                // entry value gives index 1, so the summary becomes the second entry's label.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    pref.setSummary(listPreference.getEntries()[prefIndex]);
                }

                // A user-chosen language is applied through setLocale, then the app's launch
                // intent is started with FLAG_ACTIVITY_CLEAR_TASK added.
                if (pref.getKey().equals(getResources().getString(R.string.NAL_pref_language_key)) && preferencesReady) {
                    AppUtils.setLocale(stringValue, this, true);

                    // force app restart
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);

                }

                // A theme change takes the same relaunch path, with no setLocale-like call
                // beforehand; only the stored value changes here.
                if (pref.getKey().equals(getResources().getString(R.string.NAL_pref_theme_key)) && preferencesReady) {

                    // force app restart
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);

                }


            } else {
                // Any other preference, such as a text entry, shows its raw value as the summary.
                pref.setSummary(stringValue);
            }
        }


        return true;
    }

    /**
     * Returns true only for a switch when both GET_ACCOUNTS and READ_CONTACTS are already granted.
     * If either is missing, it records the switch's key and requests both together, returning
     * false so the caller waits for onRequestPermissionsResult. A preference that is not a switch
     * gets false with no request.
     */
    private boolean ensureContactPermissions(Preference pref) {
        if (pref instanceof SwitchPreference) {
            int contactAccountsPermissionResult = ContextCompat.checkSelfPermission(SettingsActivity.this,
                    Manifest.permission.GET_ACCOUNTS);
            int readContactsPermissionResult = ContextCompat.checkSelfPermission(SettingsActivity.this,
                    Manifest.permission.READ_CONTACTS);
            if (contactAccountsPermissionResult != PackageManager.PERMISSION_GRANTED ||
                    readContactsPermissionResult != PackageManager.PERMISSION_GRANTED) {
                // The key is saved before requesting because the result callback receives no
                // preference and has to look it up by this key.
                permissionPreferenceKey = pref.getKey();
                // Either of Contact permission are not granted. Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                        permissionRequestCode);
                return false;
            } else
                return true;
        }
        return false;
    }

    // With the contact permissions granted, the switch that asked for them opens its account picker.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both results must be granted and arrive in the order requested; a request the user
        // dismisses can come back with an empty array, which fails the length test, so nothing
        // happens.
        if (requestCode == permissionRequestCode && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Preference pref = findPreference(permissionPreferenceKey);
            showAccountPicker(pref.getTitle().toString(), pref);
        }
    }

    /**
     * Three outcomes: a resolution result with RESULT_OK restarts sign-in; a sign-in result with
     * data is parsed and handled; anything else, including a resolution that did not return
     * RESULT_OK, closes this screen with finish().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == resolutionRequestCode && resultCode == RESULT_OK) {
            startGoogleSignIn();
        } else if (requestCode == googleSignInRequestCode && data != null) {

            // getSignedInAccountFromIntent turns the returned intent into a task that either
            // succeeds with the account or fails with the error.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // This listener sits alongside the one handleSignInTask adds, so a failed sign-in both
            // stores Drive sync as off and closes this screen.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    //Authentication failed
                    finish();
                }
            });

            handleSignInTask(task);
        } else {
            // A sign-in that returns nothing leaves Drive sync off.
            if (requestCode == googleSignInRequestCode) saveDriveSyncEnabled(false);
            finish();
        }
    }

    /**
     * Writes only the stored flag under the Drive sync key; the SwitchPreference on screen is not
     * touched here, so callers that need the widget to match set it themselves, as the Play
     * services branch of onPreferenceChange does.
     */
    private void saveDriveSyncEnabled(boolean preferenceValue) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(getString(R.string.NAL_pref_releases_drive_sync_key), preferenceValue);
        editor.apply();

    }


    /**
     * Lists the device's Google-type accounts by name and stores the one tapped under the account
     * key matching pref: the contacts account for the contact backup switch, the calendar account
     * for the events switch. With no accounts, the title becomes the no-accounts message, a toast
     * asks for an account, and the dialog offers nothing to pick, only Cancel.
     */
    void showAccountPicker(String title, final Preference pref) {
        AccountManager am = AccountManager.get(this); // "this" references the current Context

        Account[] accounts = am.getAccountsByType("com.google");

        Log.d("APPDEBUG", "ACCOUNTS_" + accounts.length);

        // Sized to the account count, so the loop fills every slot and the index passed to the
        // click handler points straight into it.
        final CharSequence[] accountNames = new CharSequence[accounts.length];

        int count = 0;

        for (Account ac : accounts) {
            accountNames[count] = ac.name;
            count++;
        }


        // Zero accounts still shows the dialog, titled with the message instead of the switch
        // title.
        if (accountNames.length < 1) {
            title = getString(R.string.no_accounts_found_message);
            showAddAccountToast();
        }


        //Dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        builder.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling stores no account and leaves the switch as it was set.
                dialog.cancel();
            }
        })
                .setTitle(title)
                .setItems(accountNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                        final SharedPreferences.Editor prefsEditor = prefs.edit();

                        String preferenceKey = "";

                        // Only the two backup switch keys map to an account key.
                        if (pref.getKey().equals(getString(R.string.NAL_pref_auto_contact_backup_key))) {

                            preferenceKey = getString(R.string.NAL_pref_contacts_account_key);

                        } else if (pref.getKey().equals(getString(R.string.NAL_pref_auto_backup_events_key))) {

                            preferenceKey = getString(R.string.NAL_pref_calendar_account_key);
                        }

                        // which is the tapped row's index in accountNames, which follows the order
                        // of accounts; apply saves the name asynchronously.
                        prefsEditor.putString(preferenceKey, accountNames[which].toString());
                        prefsEditor.apply();

                    }
                });
        AlertDialog accountPickDialog = builder.create();

        accountPickDialog.show();
    }

    /**
     * Disables the entries the current package doesn't cover, judged by comparing getText with
     * three labels. Calendar backup needs premium, pro or studio; theme and Drive sync need pro or
     * studio; every other entry here needs studio. For a pro label, for example, those first three
     * stay enabled while contact backup, the document layout entries, both colours and the
     * disclaimer line are disabled. Stored values are never changed, only summaries and enabled
     * state.
     */
    void applyPackageFeatureLocks() {


        Log.d("APPDEBUG", "setPackageFeatures" + packageSource.getText());


        if (!packageSource.getText().equals(getString(R.string.premium_package_label)) &&
                !packageSource.getText().equals(getString(R.string.pro_package_label)) &&
                !packageSource.getText().equals(getString(R.string.studio_package_label))) {

            // Runs after initPreferenceValue, so this summary replaces the one it set.
            Preference pref = findPreference(getString(R.string.NAL_pref_auto_backup_events_key));

            pref.setSummary(getString(R.string.premium_feature_message));

            pref.setEnabled(false);


        }

        if (!packageSource.getText().equals(getString(R.string.pro_package_label)) &&
                !packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_theme_key));

            pref.setSummary(getString(R.string.professional_feature_message));

            pref.setEnabled(false);


        }

        if (!packageSource.getText().equals(getString(R.string.pro_package_label)) &&
                !packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_releases_drive_sync_key));

            pref.setSummary(getString(R.string.professional_feature_message));

            pref.setEnabled(false);


        }


        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_auto_contact_backup_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);
        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_auto_save_contacts_on_release_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_document_font_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_document_logo_size_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }


        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_document_model_size_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_document_signature_size_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }


        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_logo_alignment_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }


        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_info_alignment_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_document_order_key));

            pref.setSummary(getString(R.string.studio_feature_message));

            pref.setEnabled(false);

        }

        // The colour and disclaimer entries are only disabled; their summaries stay as they were.
        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_text_color_key));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_signature_color_key));

            pref.setEnabled(false);

        }

        if (!packageSource.getText().equals(getString(R.string.studio_package_label))) {

            Preference pref = findPreference(getString(R.string.NAL_pref_document_disclaimer_line_key));

            pref.setEnabled(false);

        }
    }


    /**
     * Lets the user drag the document items into a new order. The stored order is split into
     * words, and each word goes into a map under item_name, the key the adapter binds to
     * R.id.handler. OK reads the rows back by position and saves them joined under the same
     * preference key; closing the dialog any other way saves nothing.
     */
    private void showDocumentOrderDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


        //Dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        // With nothing stored yet, the fallback is the joined default array, so the first opening
        // shows the items in their resource order.
        final String[] drag_list = AppUtils.splitWords(prefs.getString(getString(R.string.NAL_pref_document_order_key), AppUtils.joinWords(getResources().getStringArray(R.array.pref_document_items_to_order))));

        final ArrayList<HashMap<String, Object>> mAllData = new ArrayList<HashMap<String, Object>>();
        for (String itemName : drag_list) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_name", itemName);
            mAllData.add(map);
        }


        final ReorderableSimpleAdapter adapter = new ReorderableSimpleAdapter(this, mAllData,
                R.layout.order_document_items_list_row, new String[]{"item_name"}, new
                int[]{R.id.handler}, R.id.handler);

        final DragSortListView mListView = new DragSortListView(this);

        mListView.setDragNDropAdapter(adapter);

        builder.setView(mListView);

        builder.setTitle(getString(R.string.pref_document_order_title))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // One slot for each loaded item; the loop then reads the row at each
                        // position from the list view to fill it.
                        String[] sorted_order = new String[drag_list.length];

                        for (int i = 0; i < drag_list.length; i++) {
                            HashMap<String, Object> map = (HashMap<String, Object>) mListView.getItemAtPosition(i);
                            String value = (String) map.get("item_name");
                            sorted_order[i] = value;
                        }


                        SharedPreferences.Editor editor = prefs.edit();

                        String join_list = AppUtils.joinWords(sorted_order);

                        editor.putString(getString(R.string.NAL_pref_document_order_key), join_list);
                        // commit writes synchronously, so the new order is persisted by the time
                        // onClick returns.
                        editor.commit();

                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();

    }


    /**
     * Shows a non-cancelable progress message, then launches the sign-in intent from a new thread;
     * the message stays up until a listener in handleSignInTask dismisses it.
     */
    private void startGoogleSignIn() {
        // A fresh dialog replaces the field on each call, and handleSignInTask dismisses whichever
        // one is current.
        progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setMessage(getString(R.string.connecting_google_api_message));
        progressDialog.setCancelable(false);
        progressDialog.show();

        (new Thread(new Runnable() {
            public void run() {

                launchSignInIntent();
            }
        })).start();

    }

    /**
     * The result of this intent comes back to onActivityResult under googleSignInRequestCode.
     */
    private void launchSignInIntent() {

        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);

    }

    /**
     * Attaches listeners to the sign-in task. On success the result is read again with
     * getResult(ApiException.class): a result stores Drive sync as on, while an ApiException
     * stores it as off. On failure the flag is stored as off. Each of these paths dismisses the
     * progress dialog that startGoogleSignIn opened.
     */
    public void handleSignInTask(final Task<GoogleSignInAccount> task) {

        Log.i("APPDEBUG", "Update view with sign in account task");

        task.addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The listener is raw, so the result arrives as an Object and is cast to
                        // the account here.
                        handleAccount((GoogleSignInAccount) o);
                    }

                    public void handleAccount(final GoogleSignInAccount account) {

                        Log.i("APPDEBUG", "Sign in success");

                        try {
                            GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
                            saveDriveSyncEnabled(true);

                            progressDialog.dismiss();

                        } catch (ApiException e) {
                            Log.w("APPDEBUG", "signInResult:failed code=" + e.getStatusCode());
                            saveDriveSyncEnabled(false);

                            progressDialog.dismiss();
                        }

                    }
                }
        )
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("TAG", "Sign in failed" + e.getMessage());
                        saveDriveSyncEnabled(false);
                        progressDialog.dismiss();

                    }
                });

    }


    /**
     * Shown from showAccountPicker when the device lists no Google accounts.
     */
    private void showAddAccountToast() {

        Toast.makeText(this, "Add an account under Settings->Account and try again!!", Toast.LENGTH_LONG).show();

    }

    /**
     * Counts Google-type accounts the same way showAccountPicker does; only a count of zero writes
     * both backup flags as false, and the flags are left alone otherwise.
     */
    @Override
    public void onBackPressed() {

        //Turn off backups if no accounts found

        AccountManager am = AccountManager.get(this); // "this" references the current Context

        Account[] accounts = am.getAccountsByType("com.google");

        Log.d("APPDEBUG", "ACCOUNTS_" + accounts.length);

        final CharSequence[] accountNames = new CharSequence[accounts.length];

        int count = 0;

        for (Account ac : accounts) {
            accountNames[count] = ac.name;
            count++;
        }


        if (accountNames.length < 1) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.putBoolean(getString(R.string.NAL_pref_auto_contact_backup_key), false);
            prefsEditor.putBoolean(getString(R.string.NAL_pref_auto_backup_events_key), false);
            prefsEditor.apply();
        }


        // The default back handling runs in every case, after any flag change has been queued with
        // apply.
        super.onBackPressed();
    }
}
