package com.talrelor.consulting.v2.auth

import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

/** Helpers of the auth tests: the alert dialog on screen and its message. */
object AuthDialogs {
  fun showingAlert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

  fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()
}
