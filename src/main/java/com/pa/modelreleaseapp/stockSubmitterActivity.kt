/*
 * Shows a screen with a single button that opens a fixed web address in whichever app handles
 * viewing links, leaving this screen underneath it.
 */
package com.pa.modelreleaseapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

class stockSubmitterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_submitter)

        val btn = findViewById<Button>(R.id.ssBtn)
        btn.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://upload-tool.example/"))
            startActivity(i)

        }

    }

}
