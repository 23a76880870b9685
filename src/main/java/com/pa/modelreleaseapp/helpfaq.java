/*
 * Displays the activity_helpfaq layout as a screen with no further logic.
 */
package com.pa.modelreleaseapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class helpfaq extends AppCompatActivity {


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpfaq);

    }
}
