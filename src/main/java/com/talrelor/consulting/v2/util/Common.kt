/*
 * Groups app-wide helpers that need no instance: logging under one tag, toasts on the application
 * context, a single shared progress dialog, and alert dialogs that differ only in style. Toasts
 * and the signed-in user depend on App.context, which App.onCreate sets.
 */
package com.talrelor.consulting.v2.util

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.Toast
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.model.local.auth.SavedAccount
import com.talrelor.consulting.v2.view.ProgressDialog

object Common {
    private const val TAG = "RETA"

    // The one progress dialog shared by the screens that show it through Common.
    private var progressDialog: ProgressDialog? = null

    fun printStackTrace(t: Throwable) {
        // Logs at error level together with the throwable, so its stack trace appears under TAG.
        Log.e(TAG, t.message, t)
    }

    fun log(tag: String, message: String) {
        log(Log.DEBUG, tag, message)
    }

    fun log(priority: Int, tag: String, message: String) {
        // Log.println writes at any priority, for example Log.DEBUG from the two-argument
        // overload.
        Log.println(priority, tag, message)
    }

    // Toasts need a looper, so calls from other threads are handed to the main one.
    fun showToast(message: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show()
        } else {
            // Posting back into showToast checks the looper again, and on the main thread it is
            // now the main one.
            Handler(Looper.getMainLooper()).post { showToast(message) }
        }
    }

    fun showToast(@StringRes stringRes: Int) {
        showToast(App.context.resources.getString(stringRes))
    }

    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive
    }

    /**
     * Reads the signed-in user through SavedAccountHelper; the result is null when nobody is
     * signed in or the stored JSON cannot be parsed.
     */
    fun getDataUser(context: Context): SavedAccount? {
        return SavedAccountHelper.getSavedAccount(context)
    }

    // A dialog already open is closed first, so only one is referenced at a time.
    fun showProgressDialog(context: Context) {
        dismissProgressDialog()
        progressDialog = ProgressDialog(context).apply {
            // Starts with no text, which setProgressDialogProgress fills in later.
            setText(null)
            show()
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Clearing the reference means a later progress update finds no dialog and is ignored.
        progressDialog = null
    }

    fun setProgressDialogProgress(progress: Int) {
        // Does nothing when no dialog is open, for example after dismissProgressDialog; a value of
        // 40 shows as "40%".
        progressDialog?.run {
            setProgress(progress)
            setText("$progress%")
        }
    }

    fun showMessageDialog(context: Context, title: String, message: String?,
                          onDismissListener: DialogInterface.OnDismissListener? = null) {
        showDialog(context, R.style.AppTheme_Dialog_Alert, title, message, onDismissListener)
    }

    fun showMessageNewDialog(context: Context, title: String, message: String?,
                             onDismissListener: DialogInterface.OnDismissListener? = null) {
        showDialog(context, R.style.AppTheme_Dialog_Alert_New, title, message, onDismissListener)
    }

    private fun showDialog(context: Context, style: Int, title: String, message: String?,
                           onDismissListener: DialogInterface.OnDismissListener?) {
        // The OK button only dismisses the dialog, so onDismissListener runs whether the user taps
        // OK or closes the dialog some other way.
        AlertDialog.Builder(context, style)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(context.resources.getString(R.string.label_ok)) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener(onDismissListener)
            .show()
    }
}
