/*
 * Shows the help page in a JavaScript-enabled WebView under a header titled from a string
 * resource. The back image pops the fragment back stack when it holds more than one entry and
 * otherwise closes the activity. Other screens open it through launchIntent.
 */
package com.talrelor.consulting.v2.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid

import kotlinx.android.synthetic.main.help_layout_activitiy.*

@SuppressLint("Registered")
class HelpActivity : CoreActivityAndroid() {

    override val viewRes: Int
        get() = R.layout.help_layout_activitiy

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        txt_head_title.setText(R.string.label_help_text)
        //web view
        webview_help.getSettings().setJavaScriptEnabled(true)
        // Loads a fixed remote page, so the help content is served online rather than bundled.
        webview_help.loadUrl("https://survey.example/help")
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uses the platform fragment manager; with one entry or none, back closes the
                // activity.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack()
                } else {
                    finish()
                }
            }
        })
    }

    companion object {
        fun launchIntent(context: Context) {
            val intent = Intent(context, HelpActivity::class.java)
            context.startActivity(intent)
        }
    }
}
