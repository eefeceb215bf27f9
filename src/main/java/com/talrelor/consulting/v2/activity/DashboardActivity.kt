/*
 * Shows the signed-in user's home screen. On creation it stores today's date in preferences and
 * subscribes the device to a messaging topic named after the login id. Taps on the tiles open
 * other screens or start an offline data download. The activity listens both to OfflineHelper
 * progress and to EnvironmentPresenter. Every onResume re-enables the tiles and requests the
 * environment again. A successful environment response is stored, and a recurring background
 * upload job is scheduled. Tapping any tile except logout makes all six tiles unclickable until
 * onResume or a sync callback restores them.
 */
package com.talrelor.consulting.v2.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobTrigger
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.activity.survey.AssignedSurveyActivity
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.presenter.EnvironmentPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.EnvironmentInterface
import com.talrelor.consulting.v2.services.UploadDraftService
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.Config
import com.talrelor.consulting.v2.util.OfflineHelper

import valrerix.present.realtimenetworkchecker.NetworkChecker

import kotlinx.android.synthetic.main.dashboard_layout.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DashboardActivity : CoreActivityAndroid(), View.OnClickListener, NetworkChecker.OnNetworkStateChangeListener,
        OfflineHelper.OnOfflineProgressListener, EnvironmentInterface {
    override val viewRes: Int = R.layout.dashboard_layout
    /**
     * A single helper instance serves both the first-login download and the sync tile, so the
     * listener is assigned before each start.
     */
    private val offlineHelper: OfflineHelper = OfflineHelper()
    /**
     * Nullable, but assigned in onCreate, which the lifecycle always runs before onResume, so the
     * non-null assertion there holds.
     */
    private var presenterEnvironment: EnvironmentPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        // Writes the day, month and four-digit year joined by hyphens under sp_date in the
        // CURRENT_DATE preferences; apply saves asynchronously.
        getSharedPreferences("CURRENT_DATE", Context.MODE_PRIVATE).edit()
                .putString("sp_date", dateFormat.format(Date()))
                .apply()

        // setChannelTopic
        if (Common.getDataUser(this) != null) {
            // The device subscribes only when both the user data and its idUserlogin exist; the
            // topic name is the id's string form.
            if (Common.getDataUser(this)!!.idUserlogin != null) {
                FirebaseMessaging.getInstance().subscribeToTopic(Common.getDataUser(this)!!.idUserlogin.toString())
            }
        }

        txt_head_title.setText(R.string.label_dashboard_text)
        // Starts a download only on first login, and runs before the presenter exists.
        loadDataSurvey()
        loadDate()
        // This activity is the presenter's callback target; the first getEnvironment call happens
        // in onResume, not here.
        presenterEnvironment = EnvironmentPresenter(this)
        img_logout.setOnClickListener(this)
        img_survey.setOnClickListener(this)
        img_draft_survey.setOnClickListener(this)
        img_sync.setOnClickListener(this)
        img_help.setOnClickListener(this)
        img_term_condition.setOnClickListener(this)
        img_contactus.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Undoes the disabling that onClick applied before leaving the screen, then refreshes the
        // greeting, the date and the environment.
        img_survey.isEnabled = true
        img_draft_survey.isEnabled = true
        img_sync.isEnabled = true
        img_help.isEnabled = true
        img_term_condition.isEnabled = true
        img_contactus.isEnabled = true
        trueClickable()
        loadDate()
        presenterEnvironment!!.getEnvironment()
    }

    @SuppressLint("SetTextI18n")
    private fun loadDate() {
        if (Common.getDataUser(this) != null) {
            if (Common.getDataUser(this)!!.username != null) {
                // The greeting is the username followed by " !"; it stays unchanged when the user
                // or username is null.
                survetor_name.setText(Common.getDataUser(this)!!.username + " !")
            }
        }
        // Gives the full weekday, day, full month, year and 24-hour time in the device locale.
        val simpleDate = SimpleDateFormat("EEEE, d MMMM yyyy HH:mm", Locale.getDefault()).format(Date())
        label_date.setText(String.format(simpleDate, Date()))
    }

    /**
     * Covers the six tiles but not img_logout, and only clickability; each tile's isEnabled is set
     * separately.
     */
    private fun trueClickable() {
        img_survey.isClickable = true
        img_draft_survey.isClickable = true
        img_sync.isClickable = true
        img_help.isClickable = true
        img_term_condition.isClickable = true
        img_contactus.isClickable = true
    }

    private fun falseClickable() {
        img_survey.isClickable = false
        img_draft_survey.isClickable = false
        img_sync.isClickable = false
        img_help.isClickable = false
        img_term_condition.isClickable = false
        img_contactus.isClickable = false
    }

    // region Offline
    @SuppressLint("CommitPrefEdits")
    fun loadDataSurvey() {
        try {
            val sharedPreferences = App.getContext().getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE)
            // The flag defaults to false, so a missing key means no download. It is cleared right
            // after starting rather than on success, so a failed first download is only restarted
            // by the sync tile or the retry button.
            if (sharedPreferences.getBoolean(Config.key.FIRST_LOGIN, false)) {
                offlineHelper.onOfflineProgressListener = this
                offlineHelper.startGetOfflineData()
                sharedPreferences.edit().putBoolean(Config.key.FIRST_LOGIN, false).apply()
            }
        } catch (e: Exception) {
            // Any exception from preferences or the helper is only logged, so the dashboard still
            // opens.
            Common.printStackTrace(e)
        }
    }

    /**
     * Each navigating tile disables itself and blocks the others against double taps while the
     * next screen opens; logout only shows a confirmation dialog.
     */
    override fun onClick(v: View?) {
        if (v == img_logout) {
            showSignoutDialog()
        } else if (v == img_survey) {
            img_survey.isEnabled = false
            AssignedSurveyActivity.launchIntent(this, false)
            falseClickable()
        } else if (v == img_draft_survey) {
            img_draft_survey.isEnabled = false
            AssignedSurveyActivity.launchIntent(this, true)
            falseClickable()
        } else if (v == img_sync) {
            img_sync.isEnabled = false
            offlineHelper.onOfflineProgressListener = this
            offlineHelper.startGetOfflineData()
            falseClickable()
        } else if (v == img_help) {
            img_help.isEnabled = false
            HelpActivity.launchIntent(this)
            falseClickable()
        } else if (v == img_term_condition) {
            img_term_condition.isEnabled = false
            TermConditionActivity.launchIntent(this)
            falseClickable()
        } else if (v == img_contactus) {
            img_contactus.isEnabled = false
            ContactusActivity.launchIntent(this)
            falseClickable()
        }
    }

    // endregion
    private fun showSignoutDialog() {
        val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
        builder.setTitle(resources.getString(R.string.label_warning))
        builder.setMessage(resources.getString(R.string.label_message_signout))
        // With cancel disabled, the dialog closes only through Sign out or Cancel.
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(R.string.label_signout)
        ) { dialogInterface, i ->
            signOut()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(resources.getString(R.string.label_cancel)
        ) { dialogInterface, i -> dialogInterface.dismiss() }
        builder.show()
    }

    /**
     * Keeps sync disabled while the download runs, even when it was started by first login rather
     * than by the tile.
     */
    override fun onSaveDataStarted() {
        showProgressDialog(this)
        img_sync.isEnabled = false
    }

    override fun onSaveDataProgressUpdate(percent: Int) {
        // The helper's percent value goes straight to the progress dialog.
        setProgressDialogProgress(percent)
    }

    override fun onSaveDataSuccess(response: SurveyQuestionListResponse?) {
        dismissProgressDialog()
        trueClickable()
        img_sync.isEnabled = true
        // Shows the server's msgClient when present, otherwise the generic success text; a null
        // response takes the second branch.
        if (response?.msgClient != null) {
            Common.showMessageNewDialog(this, resources.getString(R.string.label_attention),
                    response.msgClient)
        } else {
            Common.showMessageNewDialog(this, resources.getString(R.string.label_attention),
                    resources.getString(R.string.label_sync_success))
        }
    }

    override fun onSaveDataFailure(error: AppError) {
        dismissProgressDialog()
        val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert_New)
        builder.setTitle(resources.getString(R.string.label_attention))
        if (error.message != null) {
            builder.setMessage(error.message)
        } else {
            builder.setMessage(resources.getString(R.string.label_sync_failed))
        }
        // The user must choose Retry or Cancel, so the tiles never stay blocked behind a dismissed
        // dialog.
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(R.string.action_retry)
        ) { dialogInterface, i ->
            offlineHelper.retryGetOfflineData()
            trueClickable()
            dialogInterface.dismiss()
        }
        builder.setNeutralButton(resources.getString(R.string.label_cancel)
        ) { dialogInterface, i ->
            img_sync.isEnabled = true
            trueClickable()
            dialogInterface.dismiss()
        }
        builder.show()
    }

    /**
     * Loading has no visible effect on this screen.
     */
    override fun onEnvirontmentLoading() {
    }

    override fun onEnvirontmentSuccess(environmentResponse: EnvironmentResponse) {
        // Saved in Hawk under Config.key.ENVIRONMENT, replacing any earlier value.
        Hawk.put(Config.key.ENVIRONMENT, environmentResponse)
        // BACKGROUD SYNC
        val myExecutionWindow: JobTrigger = Trigger.executionWindow(0, 10)
        val myBackoffCriteria = RetryStrategy.DEFAULT_EXPONENTIAL
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(this))
        val myJobScheduler = dispatcher.newJobBuilder()
                .setService(UploadDraftService::class.java)
                .setTag("service-tag")
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(myExecutionWindow)
                .setRetryStrategy(myBackoffCriteria)
                .build()
        // mustSchedule throws if the driver cannot schedule the job, unlike schedule, which
        // returns a result code.
        dispatcher.mustSchedule(myJobScheduler)

    }

    /**
     * On failure, the previously stored environment and the scheduled job stay as they were.
     */
    override fun onEnvirontmentFailure(error: AppError) {

    }

    companion object {
        fun launchIntent(context: Context) {
            // A plain intent with no flags, so the dashboard is placed on top of the caller's
            // task.
            val intent = Intent(context, DashboardActivity::class.java)
            context.startActivity(intent)
        }
    }
}
