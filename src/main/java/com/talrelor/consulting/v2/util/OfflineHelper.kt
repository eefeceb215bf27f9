/*
 * Downloads the data needed offline as a chain of callbacks: first the assigned surveys, then each
 * survey's question list one request at a time, then a cleanup of local drafts.
 * onAssignedSurveySuccess replaces the stored surveys and starts the loop, and
 * onSurveyQuestionsSuccess advances it through idSurveyIndex. A failure in either request is
 * passed to the listener and the chain stops, leaving idSurveyIndex on the failed survey so that
 * retryGetOfflineData can resume there.
 */
package com.talrelor.consulting.v2.util

import com.google.gson.GsonBuilder
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.realm.AssignedSurvey
import com.talrelor.consulting.v2.model.realm.QuestionSurvey
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.presenter.AssignedSurveyPresenter
import com.talrelor.consulting.v2.presenter.SurveyQuestionsPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.AssignedSurveyInterface
import com.talrelor.consulting.v2.presenter.presenterInterface.SurveyQuestionsInterface

class OfflineHelper : AssignedSurveyInterface, SurveyQuestionsInterface {
    /**
     * Grows by 100 / survey count for each finished survey except the last, and is not reset on a
     * retry.
     */
    private var totalProgressDownload = 0
    private var presenterSurvey: AssignedSurveyPresenter? = null
    private var presenterQuestions: SurveyQuestionsPresenter? = null
    private val idSurveyList: MutableList<Int> = mutableListOf()
    /**
     * -1 until the survey list has arrived; after that, the position in idSurveyList of the survey
     * whose questions are being requested.
     */
    private var idSurveyIndex = -1

    var onOfflineProgressListener: OnOfflineProgressListener? = null
    fun startGetOfflineData() {
        onOfflineProgressListener?.onSaveDataStarted()
        idSurveyList.clear()
        idSurveyIndex = -1
        totalProgressDownload = 0
        getSurveyList()
    }

    fun retryGetOfflineData() {
        // -1 means the survey list itself never arrived, so everything restarts; otherwise the
        // failed survey's questions are requested again.
        if (idSurveyIndex == -1)
            startGetOfflineData()
        else {
            onOfflineProgressListener?.onSaveDataStarted()
            getQuestionListFromSurvey(idSurveyIndex)
        }
    }

    private fun getSurveyList() {
        presenterSurvey = AssignedSurveyPresenter(this)
        presenterSurvey!!.getAssignedSurvey()
    }

    /**
     * Runs after all question lists are stored. It deletes each draft whose updateDate no longer
     * matches its survey's updatedDateLocal, then deletes drafts for survey ids that are no longer
     * assigned. A null idSurveyLocal throws here.
     */
    private fun deleteInvalidDraft(response: SurveyQuestionListResponse?) {
        val surveyRealmList = RealmDBUtil.getAssignedSurvey()
        RealmDBUtil.getDraftSurvey()
        if (surveyRealmList != null && !surveyRealmList.isEmpty()) {
            for (surveyRealm in surveyRealmList) {
                val draftSurvey = RealmDBUtil.getDraftSurvey(surveyRealm.idSurveyLocal ?: throw NullPointerException())
                if (draftSurvey != null) {
                    if (draftSurvey.updateDate != surveyRealm.updatedDateLocal) {
                        RealmDBUtil.deleteDraft(surveyRealm.idSurveyLocal)
                    }
                }
            }
        }

        // Drafts remaining after the outdated ones were removed
        val drafts = RealmDBUtil.getDraftSurvey()
        val surveyIds = surveyRealmList?.map { it.idSurveyLocal }
        val draftSurveyIds = drafts?.map { it.idSurvey }?.toMutableSet()
        // If there are no assigned surveys, nothing is removed from draftSurveyIds, so every
        // remaining draft is deleted below.
        if (surveyIds != null && draftSurveyIds != null) {
            if (!surveyIds.isNullOrEmpty()) {
                for (surveyId in surveyIds) {
                    draftSurveyIds.remove(surveyId)
                }
            }
        }

        if (!draftSurveyIds.isNullOrEmpty()) {
            for (draftSurveyId in draftSurveyIds) {
                RealmDBUtil.deleteDraft(draftSurveyId)
            }
        }

        // response is the question list of the last survey, or null when there were no surveys.
        onOfflineProgressListener?.onSaveDataSuccess(response)
        totalProgressDownload = 0
    }

    override fun onAssignedSurveyLoading() {

    }

    override fun onAssignedSurveySuccess(dataList: List<AssignedSurveyResponse>) {
        // Stored surveys are replaced, not merged, before any questions are fetched.
        RealmDBUtil.deleteAssignedSurvey()

        val realmList = ArrayList<AssignedSurvey>()
        for(response in dataList) {
            val item = AssignedSurvey()
            item.idSurveyLocal = response.idSurvey
            item.strNameLocal = response.strName
            item.strDescriptionLocal = response.strDescription
            item.questionsFileNameLocal = response.questionsFileName
            item.reportFileNameLocal = response.reportFileName
            item.strStatusLocal = response.strStatus
            item.startDateLocal = response.startDate
            item.endDateLocal = response.endDate
            item.publishDateLocal = response.publishDate
            item.targetHitLocal = response.targetHit
            item.targetTypeLocal = response.targetType
            item.durationDaysLocal = response.durationDays
            item.targetAmountLocal = response.targetAmount
            item.totalBacthLocal = response.totalBacth
            item.totalApprovedLocal = response.totalApproved
            item.totalRejectedLocal = response.totalRejected
            item.totalSubmitedLocal = response.totalSubmited
            item.createdByLocal = response.createdBy
            item.createdDateLocal = response.createdDate
            item.updatedByLocal = response.updatedBy
            item.updatedDateLocal = response.updatedDate
            item.targetHitSurveyLocal = response.targetHitSurvey
            item.targetRemainingSurveyLocal = response.targetRemainingSurvey

            realmList.add(item)
        }

        RealmDBUtil.saveAssignedSurvey(realmList)

        getQuestionList(realmList)
    }

    override fun onAssignedSurveyFailure(error: AppError) {
        onOfflineProgressListener?.onSaveDataFailure(error)
    }

    private fun getQuestionList(surveyList: List<AssignedSurvey>) {
        // All stored question lists are cleared first, so a failure part way through leaves only
        // the lists fetched so far.
        RealmDBUtil.deleteQuestionSurvey()
        idSurveyList.clear()
        idSurveyIndex = -1
        for (survey in surveyList) {
            idSurveyList.add(survey.idSurveyLocal ?: throw NullPointerException())
        }

        if (!idSurveyList.isEmpty()) {
            idSurveyIndex = 0
            getQuestionListFromSurvey(idSurveyIndex)

        } else {
            // With no surveys there is nothing to download, so the run goes straight to cleanup
            // and success.
            deleteInvalidDraft(null)
        }

    }

    private fun getQuestionListFromSurvey(index: Int) {
        presenterQuestions = SurveyQuestionsPresenter(this)
        presenterQuestions!!.getQuestionSurvey(idSurveyList[index])
    }

    override fun onSurveyQuestionsLoading() {

    }

    override fun onSurveyQuestionsSuccess(dataList: SurveyQuestionListResponse) {
        // The whole response is stored as pretty-printed JSON, keyed by survey id.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonString = gson.toJson(dataList)

        val questionSurvey = QuestionSurvey()
        // idSurveyIndex still points at the survey just requested, because only one question
        // request is in flight at a time.
        questionSurvey.idSurveyQuestion = idSurveyList[idSurveyIndex]
        questionSurvey.jsonQuestion = jsonString
        RealmDBUtil.saveQuestionSurvey(questionSurvey)

        // The last survey ends the chain without a progress update. With 3 surveys, 100 / 3 = 33,
        // so the listener sees 33, then 66, then success.
        if (idSurveyIndex == idSurveyList.size - 1) {
            deleteInvalidDraft(dataList)

        } else {
            totalProgressDownload += 100 / idSurveyList.size
            onOfflineProgressListener?.onSaveDataProgressUpdate(totalProgressDownload)

            // The index advances before the next request, so a failure leaves it on the survey
            // that failed.
            idSurveyIndex++
            getQuestionListFromSurvey(idSurveyIndex)
        }
    }

    override fun onSurveyQuestionsFailure(error: AppError) {
        onOfflineProgressListener?.onSaveDataFailure(error)
    }

    /**
     * Callbacks arrive as onSaveDataStarted, then any progress updates, then either success or
     * failure.
     */
    interface OnOfflineProgressListener {
        fun onSaveDataStarted()
        fun onSaveDataProgressUpdate(percent: Int)
        fun onSaveDataSuccess(response: SurveyQuestionListResponse?)
        fun onSaveDataFailure(error: AppError)
    }
}
