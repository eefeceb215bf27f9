package com.talrelor.consulting.v2.util

import com.talrelor.consulting.v2.App

object Config {
    /** Longest amount text: 15 digits (exact as a Double) and their 4 separators. */
    const val LIMIT_AMOUNT: Int = 19

    /** The versionName of the installed package, from the manifest. */
    val versionName: String
        get() = App.context.packageManager.getPackageInfo(App.context.packageName, 0).versionName ?: ""

    /** Keys in the RETA_DATA preferences and in Hawk. */
    object key {
        const val FIRST_LOGIN = "FIRST_LOGIN"
        const val ENVIRONMENT = "ENVIRONMENT"
        const val IS_UPLOAD = "IS_UPLOAD"
    }
}
