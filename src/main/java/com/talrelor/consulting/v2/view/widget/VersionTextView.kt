/*
 * A text view that shows Config.versionName with a leading "v" and shows the placeholder "App
 * Version" in the layout editor.
 */
package com.talrelor.consulting.v2.view.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.talrelor.consulting.v2.util.Config

class VersionTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var appVersion = ""

    init {
        initAppVersion()
        super.setText(appVersion)
    }

    private fun initAppVersion() {
        if (isInEditMode){
            appVersion = "App Version"
            return
        }
        // A "v" is added unless the name already starts with v or V, so "1.2" becomes "v1.2" and
        // "V1.2" stays as it is.
        appVersion = if (Config.versionName.toLowerCase().startsWith("v")) "" else "v"
        appVersion += Config.versionName
    }
}
