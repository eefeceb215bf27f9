/*
 * Loads data for offline use behind the splash layout, then hands the user to the assigned
 * surveys. The activity registers itself as OfflineHelper's listener and starts the download, and
 * OfflineHelper reports back through the start, progress, success and failure callbacks below.
 * Progress is shown in a dialog that Common holds, which each result callback dismisses before
 * showing its own alert.
 */
package com.talrelor.consulting.v2.activity

import android.app.AlertDialog
import android.app.TaskStackBuilder
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.activity.survey.AssignedSurveyActivity
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.OfflineHelper

class LoadDataActivity : CoreActivityAndroid(), OfflineHelper.OnOfflineProgressListener {

    override val viewRes: Int
        get() = R.layout.splash_screen_layout

    private val offlineHelper: OfflineHelper = OfflineHelper()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is set before the load starts, so no early callback is missed.
        offlineHelper.onOfflineProgressListener = this
        offlineHelper.startGetOfflineData()
    }

    override fun onSaveDataStarted() {
        Common.showProgressDialog(this)
    }

    /**
     * The percent goes straight to the shared dialog that onSaveDataStarted opened.
     */
    override fun onSaveDataProgressUpdate(percent: Int) {
        Common.setProgressDialogProgress(percent)
    }

    override fun onSaveDataSuccess(response: SurveyQuestionListResponse?) {
        Common.dismissProgressDialog()

        val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
        builder.setTitle(getString(R.string.label_attention))
        builder.setMessage(getString(R.string.label_load_success))
        // Because the alert can't be cancelled, the user can only leave it through OK, which opens
        // the next screens.
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.label_ok)) { di, _ ->
            di.dismiss()

            val intent = Intent(this@LoadDataActivity, AssignedSurveyActivity::class.java)
            // The flag false opens the assigned list rather than drafts.
            intent.putExtra("is_draft", false)

            // Open the assigned surveys with the dashboard beneath them in the back stack
            val stackBuilder = TaskStackBuilder.create(this@LoadDataActivity)
            stackBuilder.addNextIntent(Intent(this@LoadDataActivity, DashboardActivity::class.java))
            stackBuilder.addNextIntent(intent)
            startActivities(stackBuilder.intents)
        }
        builder.show()
    }

    override fun onSaveDataFailure(error: AppError) {
        Common.dismissProgressDialog()

        val dialog = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
        dialog.setTitle(getString(R.string.label_error_title))
        dialog.setMessage(getString(R.string.label_load_failed))
        dialog.setCancelable(false)
        // Retry asks OfflineHelper to load again, and the same callbacks report the new attempt.
        dialog.setPositiveButton(getString(R.string.action_retry)) { di, _ ->
            offlineHelper.retryGetOfflineData()
            di.dismiss()
        }

        // Cancel only closes the alert, leaving the splash screen with no load running.
        dialog.setNeutralButton(getString(R.string.label_cancel)) { di, _ -> di.dismiss() }

        dialog.show()
    }
}
