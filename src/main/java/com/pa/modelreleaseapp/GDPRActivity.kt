/*
 * Shows two consent switches and buttons that open web pages or record acceptance. Each switch's
 * state is stored as a boolean in its own private preference file, whose key matches the file
 * name. Each switch gets its stored value, defaulting to false, before its listener is attached,
 * so restoring the state writes nothing. gdpragree sets an acceptance flag in a third file, starts
 * SplashActivity and finishes this screen.
 */
package com.pa.modelreleaseapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

class GDPRActivity : AppCompatActivity() {

    private lateinit var privacySwitch: Switch
    private lateinit var adsSwitch: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        privacySwitch = findViewById(R.id.privacyswitch)



        // Read and written under the same string as both file name and key; if it was never saved,
        // the switch starts unchecked.
        val mPrefs = getSharedPreferences("privacySwitchisChecked", Context.MODE_PRIVATE)
        val checkedValue = mPrefs.getBoolean("privacySwitchisChecked", false)
        privacySwitch.isChecked = checkedValue
        privacySwitch.setOnCheckedChangeListener(PrivacySwitchListener(mPrefs))


        adsSwitch = findViewById(R.id.privacyswitch2)
        val mPrefs2 = getSharedPreferences("adsSwitchisChecked", Context.MODE_PRIVATE)
        val checkedValue2 = mPrefs2.getBoolean("adsSwitchisChecked", false)
        adsSwitch.isChecked = checkedValue2
        adsSwitch.setOnCheckedChangeListener(AdsSwitchListener(mPrefs2))

    }

    /**
     * Writes the new checked state with apply, which commits in the background, so the value
     * survives the next onCreate.
     */
    private class PrivacySwitchListener(private val preferences: SharedPreferences) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                preferences.edit().putBoolean("privacySwitchisChecked", true).apply()
            } else {
                preferences.edit().putBoolean("privacySwitchisChecked", false).apply()
            }
        }
    }

    private class AdsSwitchListener(private val preferences: SharedPreferences) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                preferences.edit().putBoolean("adsSwitchisChecked", true).apply()
            } else {
                preferences.edit().putBoolean("adsSwitchisChecked", false).apply()
            }

        }
    }


    fun privacy(view: View) {

        openUrl("https://app-vendor.example/privacy-policy-mr/");

    }

    fun tou(view: View) {
        openUrl("https://www.app-vendor.example/mobile-app-terms-of-use/");
    }

    /**
     * ACTION_VIEW leaves the choice of app to the system, usually a browser for an https address.
     */
    private fun openUrl(url: String) {
        val uri = Uri.parse(url);
        val it = Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    fun gdpragree(view: View) {

        val gdprSettings: SharedPreferences = getSharedPreferences("GDPRFileModelReleaser", MODE_PRIVATE)
        val editor = gdprSettings.edit()
        editor.putBoolean("hasAcceptedGDPRModelReleaser", true)
        editor.apply()
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from the splash screen does
        // not return here.
        finish()

    }

}
