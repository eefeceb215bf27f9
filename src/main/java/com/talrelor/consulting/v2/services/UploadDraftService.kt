/*
 * Runs as a background job that checks the clock every ten seconds and, when the current minute
 * matches one of the HH:mm times in the cached environment list, reports the saved draft surveys
 * to the server. A shared IS_UPLOAD flag in Hawk limits each matching minute to one request: the
 * presenter's loading callback sets it, and the timer clears it once the clock passes the last
 * match by about a minute. onStartJob must run before any tick, and onStopJob cancels the timer.
 */
package com.talrelor.consulting.v2.services

import android.annotation.SuppressLint
import android.util.Log

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.realm.SurveyRealm
import com.talrelor.consulting.v2.model.remote.Survey.Draft
import com.talrelor.consulting.v2.model.remote.Survey.Location
import com.talrelor.consulting.v2.model.remote.auth.Environment
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.presenter.PostDraftMonitoringPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.PostDraftMonitoringInterface
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.Config
import com.talrelor.consulting.v2.util.RealmDBUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class UploadDraftService : JobService(), PostDraftMonitoringInterface {
    private var timer: Timer? = null
    private val delay: Long = 1000
    /**
     * With ticks every 10 s, each HH:mm minute gets up to six checks; only the IS_UPLOAD flag
     * stops repeat requests within it.
     */
    private val interval: Long = 10000
    private var mPresenter: PostDraftMonitoringPresenter? = null

    val tag: String = "Service"

    override fun onStartJob(job: JobParameters?): Boolean {
        startSchedule()
        // Returning true tells JobDispatcher the work goes on in the timer thread after this
        // method returns.
        return true
    }

    override fun onStopJob(job: JobParameters?): Boolean {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        return true
    }

    private fun startSchedule() {
        try {
            // If this lookup throws, the outer catch runs before timer is assigned, so nothing is
            // scheduled.
            val environment = Hawk.get<EnvironmentResponse>(Config.key.ENVIRONMENT).listEnvironment as ArrayList<Environment>
            // Holds the time of the last match; it starts at now, so the reset below can also
            // clear the flag about a minute and a half after the job starts.
            var tempTime = Calendar.getInstance().time
            timer = Timer()
            var timerTask = object : TimerTask() {
                @SuppressLint("SimpleDateFormat")
                override fun run() {
                    Common.log(Log.DEBUG, tag, "Service Running..")
                    val sdf = SimpleDateFormat("HH:mm")
                    val calendar = Calendar.getInstance()
                    val timenow = sdf.format(calendar.time)
                    // Formatting to HH:mm and parsing back drops the date and seconds, so the
                    // result compares with the parsed schedule times: 14:23:45 becomes 14:23.
                    val date = sdf.parse(timenow)
                    for (e in environment) {
                        if (e.value != null) {
                            for (time in e.value!!) {
                                val d = sdf.parse(time)
                                if (d == date) {
                                    // send data
                                    if (!Hawk.get(Config.key.IS_UPLOAD, false)) {
                                        requestMonitoringDraft()
                                        // The stored match time sets the reset threshold computed
                                        // below.
                                        tempTime = d
                                    }
                                }

                            }
                        }
                    }

                    try {
                        val addMinuteNow = Calendar.getInstance()
                        addMinuteNow.time = tempTime
                        addMinuteNow.add(Calendar.MINUTE, 1)
                        addMinuteNow.add(Calendar.SECOND, 30)
                        val dateAfterAddMinute = sdf.format(addMinuteNow.time)
                        // The threshold is the last match plus 1 min 30 s, cut to the minute. A
                        // match at 08:00 gives 08:01:30, formatted as 08:01, so the flag clears on
                        // ticks from 08:01 on, after the matching minute has passed.
                        val d = sdf.parse(dateAfterAddMinute)

                        if (d.compareTo(date) <= 0) {
                            if (Hawk.get<Boolean>(Config.key.IS_UPLOAD, true)) Hawk.put(Config.key.IS_UPLOAD, false)
                        }

                    } catch (e: Exception) {
                        Common.printStackTrace(e)
                    }
                }
            }
            if (timer != null) timer!!.schedule(timerTask, delay, interval)
        } catch (e: Exception) {
            Common.printStackTrace(e)
        }
    }

    private fun requestMonitoringDraft() {
        try {
            mPresenter = PostDraftMonitoringPresenter(this)

            val listdraft = ArrayList<String>()
            val surveyDraft = ArrayList<SurveyRealm>()
            // Builds one Draft per distinct survey id, with the count from getsizeDraftSurvey and
            // the coordinates of every draft row with that id. A null list, size or coordinate
            // throws, and then nothing is posted.
            for (survey in RealmDBUtil.getDraftSurvey()!!) {
                listdraft.add("${survey.idSurvey}")
                surveyDraft.add(survey)
            }

            val result = listdraft.distinct()
            val drafts = ArrayList<Draft>()

            result.forEach { id ->

                val idSurvey = id.toLong()
                val size = RealmDBUtil.getsizeDraftSurvey(id.toLong())!!

                val location = ArrayList<Location>()
                surveyDraft.forEach {
                    if (it.idSurvey.toString() == id) {
                        location.add(Location(it.longitude!!, it.latitude!!))
                    }
                }
                drafts.add(Draft(idSurvey, size, location))
            }
            mPresenter!!.postDraftMonitoring(drafts)

        } catch (e: Exception) {
            Common.printStackTrace(e)

        }
    }

    override fun onPostDraftMonitoringLoading() {
        // Setting the flag blocks further requests until the reset in startSchedule clears it.
        Hawk.put(Config.key.IS_UPLOAD, true)
    }

    /**
     * Neither failure nor success touches the flag, so it stays set until that reset.
     */
    override fun onPostDraftMonitoringFailure(error: AppError) {
    }

    override fun onPostDraftMonitoringSuccess(data: AppResponse) {
    }

}
