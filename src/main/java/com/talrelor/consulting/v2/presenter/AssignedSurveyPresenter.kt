/*
 * Supplies survey lists to an AssignedSurveyInterface view, either from the local Realm store or
 * from the server. assignedSurvey reads locally and answers synchronously: stored assigned surveys
 * are copied field by field into AssignedSurveyResponse objects, while drafts are rebuilt from
 * saved JSON. getAssignedSurvey goes to the network through a single lazily built APICaller, whose
 * listener turns the reply into success or failure. Each path signals loading before it delivers
 * its result.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyListResponse
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse
import com.talrelor.consulting.v2.presenter.presenterInterface.AssignedSurveyInterface
import com.talrelor.consulting.v2.util.RealmDBUtil

class AssignedSurveyPresenter(val callback: AssignedSurveyInterface): LifecycleObserver {

    // API
    private var apiCaller: APICaller<AssignedSurveyListResponse>? = null

    /* Activity Lifecycle Events */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() { apiCaller?.cancel() }

    /**
     * Both lifecycle hooks cancel the pending request, and they run only if the presenter has been
     * added as an observer of the owner's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() { apiCaller?.cancel() }

    ////////////////////////////////////////////////////////////
    fun assignedSurvey(isDraft: Boolean, idUser: Int) {
        // Loading and the result both arrive within this same call, since both branches read the
        // local database without waiting.
        callback.onAssignedSurveyLoading()
        if (!isDraft) {
            val surveyAssigned = RealmDBUtil.getAssignedSurvey()
            val listAssignedSurvey = ArrayList<AssignedSurveyResponse>()
            // A null query result yields an empty list, so the view still gets a success call,
            // just with zero surveys.
            if (surveyAssigned != null) {
                for (i in surveyAssigned) {
                    val assignedSurvey = AssignedSurveyResponse()
                    // Each local Realm field maps one to one onto the response field of the same
                    // name without the Local suffix, so the view gets the same shape as a server
                    // reply.
                    assignedSurvey.idSurvey = i.idSurveyLocal
                    assignedSurvey.strName = i.strNameLocal
                    assignedSurvey.strDescription = i.strDescriptionLocal
                    assignedSurvey.questionsFileName = i.questionsFileNameLocal
                    assignedSurvey.reportFileName = i.reportFileNameLocal
                    assignedSurvey.strStatus = i.strStatusLocal
                    assignedSurvey.startDate = i.startDateLocal
                    assignedSurvey.endDate = i.endDateLocal
                    assignedSurvey.publishDate = i.publishDateLocal
                    assignedSurvey.targetHit = i.targetHitLocal
                    assignedSurvey.targetType = i.targetTypeLocal
                    assignedSurvey.durationDays = i.durationDaysLocal
                    assignedSurvey.targetAmount = i.targetAmountLocal
                    assignedSurvey.totalBacth = i.totalBacthLocal
                    assignedSurvey.totalApproved = i.totalApprovedLocal
                    assignedSurvey.totalRejected = i.totalRejectedLocal
                    assignedSurvey.totalSubmited = i.totalSubmitedLocal
                    assignedSurvey.createdBy = i.createdByLocal
                    assignedSurvey.createdDate = i.createdDateLocal
                    assignedSurvey.updatedBy = i.updatedByLocal
                    assignedSurvey.updatedDate = i.updatedDateLocal
                    assignedSurvey.targetHitSurvey = i.targetHitSurveyLocal
                    assignedSurvey.targetRemainingSurvey = i.targetRemainingSurveyLocal
                    listAssignedSurvey.add(assignedSurvey)
                }
            }
            callback.onAssignedSurveySuccess(listAssignedSurvey)
        } else {
            val listSurveyRealm = RealmDBUtil.getSurvey(idUser)
            val surveyDraft = ArrayList<AssignedSurveyResponse>()
            if (listSurveyRealm != null) {
                for (sr in listSurveyRealm) {
                    // Each draft is stored as the whole survey serialized to JSON, so it is
                    // rebuilt with Gson and then given the id of the stored record it came from.
                    val survey = Gson().fromJson(sr.strSurvey, AssignedSurveyResponse::class.java)
                    survey.androidIdSave = sr.idSave
                    surveyDraft.add(survey)
                }
            }
            callback.onAssignedSurveySuccess(surveyDraft)
        }
    }

    fun getAssignedSurvey() {
        callback.onAssignedSurveyLoading()
        // The caller and its listener are built once and then reused, so later calls go through
        // the listener set up by the first call.
        if (apiCaller == null) {
            apiCaller = APICaller<AssignedSurveyListResponse>()
                    .withListener({ code, response ->
                        val listAssignedSurvey = response.listAssignedSurvey
                        // A reply that has no list becomes AppError 2000 with NO DATA, not an
                        // empty success.
                        if (listAssignedSurvey != null) {
                            callback.onAssignedSurveySuccess(listAssignedSurvey)
                        } else {
                            callback.onAssignedSurveyFailure( AppError(2000, "NO DATA") )
                        }
                    }, {
                        t -> callback.onAssignedSurveyFailure(t)
                    })
        }
        apiCaller?.getAssignedSurvey()
    }
}
