/*
 * Shows the terms and conditions page: onCreate sets the header title, enables JavaScript in the
 * WebView, loads a fixed remote page into it, and makes the back control unwind fragments before
 * closing the screen.
 */
package com.talrelor.consulting.v2.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid

@SuppressLint("Registered")
class TermConditionActivity: CoreActivityAndroid(){

    override val viewRes: Int = R.layout.term_condition_layout_activity

    companion object {
        /**
         * Opens the screen with no extras, so every launch shows the same page.
         */
        fun launchIntent(context: Context) {
            val intent = Intent(context, TermConditionActivity::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.txt_head_title).setText(R.string.label_term_condition_text)


        findViewById<WebView>(R.id.webview_term_condition).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview_term_condition).loadUrl("https://survey.vendor.example/tnc")

        findViewById<LinearLayout>(R.id.img_back).setOnClickListener {
            when {
                // Pops only while more than one entry is on the back stack; with one entry or
                // none, back finishes the activity.
                fragmentManager.backStackEntryCount > 1 -> fragmentManager.popBackStack()
                else -> finish()
            }
        }
    }
}
