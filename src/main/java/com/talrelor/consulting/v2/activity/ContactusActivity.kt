/*
 * Shows a contact screen in which a WebView with JavaScript enabled loads a fixed contact page
 * under a header title. The back control pops the activity's fragment back stack when it holds
 * more than one entry, and otherwise closes the activity.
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

class ContactusActivity : CoreActivityAndroid() {

    override val viewRes: Int
        get() = R.layout.contactus_layout_activity

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.txt_head_title).setText(R.string.label_contactus_text)
        val webSettings = findViewById<WebView>(R.id.webview_contactus).settings
        // JavaScript is enabled before loadUrl so that scripts on the loaded page can run.
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview_contactus).loadUrl("https://survey.company.example/contact-us")

        findViewById<LinearLayout>(R.id.img_back).setOnClickListener {
            // With zero or one back stack entries, the back control closes the activity instead of
            // popping.
            if (fragmentManager.backStackEntryCount>1) {
                fragmentManager.popBackStack()
            }else{
                finish()
            }

        }
    }

    companion object {
        fun launchIntent (context: Context) {
            val intent = Intent(context, ContactusActivity::class.java)
            context.startActivity(intent)
        }
    }
}
