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

/**
 * Fetches the assigned surveys, then each survey's questions one request at a time, then prunes
 * drafts, reporting through the listener.
 */
class OfflineHelper : AssignedSurveyInterface, SurveyQuestionsInterface {
    private var totalProgressDownload = 0
    private var presenterSurvey: AssignedSurveyPresenter? = null
    private var presenterQuestions: SurveyQuestionsPresenter? = null
    private val idSurveyList: MutableList<Int> = mutableListOf()
    /**
     * -1 until the survey list arrives; after that, the index of the survey whose questions are
     * being fetched.
     */
    private var idSurveyIndex = -1

    var onOfflineProgressListener: OnOfflineProgressListener? = null
    fun startGetOfflineData() {
        onOfflineProgressListener?.onSaveDataStarted()
        idSurveyList.clear()
        idSurveyIndex = -1
        getSurveyList()
    }

    /**
     * Resumes at the survey whose question request failed, since earlier question sets are already
     * saved.
     */
    fun retryGetOfflineData() {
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

    private fun deleteInvalidDraft(response: SurveyQuestionListResponse?) {
        val surveyRealmList = RealmDBUtil.getAssignedSurvey()
        RealmDBUtil.getDraftSurvey()
        if (surveyRealmList != null && !surveyRealmList.isEmpty()) {
            for (surveyRealm in surveyRealmList) {
                val draftSurvey = RealmDBUtil.getDraftSurvey(surveyRealm.getIdSurveyLocal() ?: throw NullPointerException())
                if (draftSurvey != null) {
                    // A draft whose update date no longer matches its survey's is deleted.
                    if (draftSurvey.getUpdateDate() != surveyRealm.getUpdatedDateLocal()) {
                        RealmDBUtil.deleteDraft(surveyRealm.getIdSurveyLocal())
                    }
                }
            }
        }

        // Drafts remaining after the outdated ones were removed
        val mapDraft = RealmDBUtil.getDraftSurvey()
        val mapSurvey = surveyRealmList?.map { it.getIdSurveyLocal() }
        val otherMap = mapDraft?.map { it.getIdSurvey() }?.toMutableSet()
        // If there are no assigned surveys, nothing is removed from otherMap, so every remaining
        // draft is deleted below.
        if (mapSurvey != null && otherMap != null) {
            if (!mapSurvey.isNullOrEmpty()) {
                for (mapSurveyItem in mapSurvey) {
                    otherMap.remove(mapSurveyItem)
                }
            }
        }

        if (!otherMap.isNullOrEmpty()) {
            for (otherMapItem in otherMap) {
                RealmDBUtil.deleteDraft(otherMapItem)
            }
        }

        onOfflineProgressListener?.onSaveDataSuccess(response)
        // Reset so the next run starts from zero.
        totalProgressDownload = 0
    }

    override fun onAssignedSurveyLoading() {

    }

    override fun onAssignedSurveySuccess(dataList: List<AssignedSurveyResponse>) {
        // Stored assigned surveys are replaced wholesale by the new list.
        RealmDBUtil.deleteAssignedSurvey()

        val realmList = ArrayList<AssignedSurvey>()
        for(response in dataList) {
            val item = AssignedSurvey()
            item.setIdSurveyLocal(response.getIdSurvey())
            item.setStrNameLocal(response.getStrName())
            item.setStrDescriptionLocal(response.getStrDescription())
            item.setQuestionsFileNameLocal(response.getQuestionsFileName())
            item.setReportFileNameLocal(response.getReportFileName())
            item.setStrStatusLocal(response.getStrStatus())
            item.setStartDateLocal(response.getStartDate())
            item.setEndDateLocal(response.getEndDate())
            item.setPublishDateLocal(response.getPublishDate())
            item.setTargetHitLocal(response.getTargetHit())
            item.setTargetTypeLocal(response.getTargetType())
            item.setDurationDaysLocal(response.getDurationDays())
            item.setTargetAmountLocal(response.getTargetAmount())
            item.setTotalBacthLocal(response.getTotalBacth())
            item.setTotalApprovedLocal(response.getTotalApproved())
            item.setTotalRejectedLocal(response.getTotalRejected())
            item.setTotalSubmitedLocal(response.getTotalSubmited())
            item.setCreatedByLocal(response.getCreatedBy())
            item.setCreatedDateLocal(response.getCreatedDate())
            item.setUpdatedByLocal(response.getUpdatedBy())
            item.setUpdatedDateLocal(response.getUpdatedDate())
            item.setTargetHitSurveyLocal(response.getTargetHitSurvey())
            item.setTargetRemainingSurveyLocal(response.getTargetRemainingSurvey())

            realmList.add(item)
        }

        RealmDBUtil.saveAssignedSurvey(realmList)

        getQuestionList(realmList)
    }

    override fun onAssignedSurveyFailure(error: AppError) {
        onOfflineProgressListener?.onSaveDataFailure(error)
    }

    private fun getQuestionList(surveyList: List<AssignedSurvey>) {
        // The question cache is cleared first, so a failure midway leaves only the surveys fetched
        // before it.
        RealmDBUtil.deleteQuestionSurvey()
        idSurveyList.clear()
        idSurveyIndex = -1
        for (items in surveyList) {
            idSurveyList.add(items.getIdSurveyLocal() ?: throw NullPointerException())
        }

        if (!idSurveyList.isEmpty()) {
            idSurveyIndex = 0
            getQuestionListFromSurvey(idSurveyIndex)

        } else {
            // No surveys to fetch, so go straight to draft cleanup with a null response.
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
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonString = gson.toJson(dataList)

        val questionSurvey = QuestionSurvey()
        // The response is tied to a survey only by the current index, so requests must stay
        // sequential.
        questionSurvey.setIdSurveyQuestion(idSurveyList[idSurveyIndex])
        questionSurvey.setJsonQuestion(jsonString)
        RealmDBUtil.saveQuestionSurvey(questionSurvey)

        // The last survey completes the run; success receives only that survey's response and no
        // progress update is sent for it.
        if (idSurveyIndex == idSurveyList.size - 1) {
            deleteInvalidDraft(dataList)

        } else {
            // Integer division, e.g. 3 surveys add 33 each and reach 66 before success; above 100
            // surveys each step adds 0.
            totalProgressDownload += 100 / idSurveyList.size
            onOfflineProgressListener?.onSaveDataProgressUpdate(totalProgressDownload)

            idSurveyIndex++
            getQuestionListFromSurvey(idSurveyIndex)
        }
    }

    override fun onSurveyQuestionsFailure(error: AppError) {
        onOfflineProgressListener?.onSaveDataFailure(error)
    }

    interface OnOfflineProgressListener {
        fun onSaveDataStarted()
        fun onSaveDataProgressUpdate(percent: Int)
        fun onSaveDataSuccess(response: SurveyQuestionListResponse?)
        fun onSaveDataFailure(error: AppError)
    }
}
