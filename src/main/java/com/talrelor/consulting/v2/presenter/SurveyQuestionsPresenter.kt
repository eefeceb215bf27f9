/*
 * Loads survey questions for a SurveyQuestionsInterface callback, either from local Realm storage
 * parsed with Gson or from the network through an APICaller built on first use. surveyQuestions
 * works locally and chooses its source by idSave; getQuestionSurvey fetches remotely and reports
 * through the same success and failure callbacks without a loading signal. Pause or destroy
 * cancels the remote request.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.presenter.presenterInterface.SurveyQuestionsInterface
import com.talrelor.consulting.v2.util.RealmDBUtil

class SurveyQuestionsPresenter(val callback: SurveyQuestionsInterface) : LifecycleObserver {
    private var apiCaller: APICaller<SurveyQuestionListResponse>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        apiCaller?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() {
        apiCaller?.cancel()
    }

    fun surveyQuestions(idSurvey: Int, idSave: Long) {
        callback.onSurveyQuestionsLoading()
        // An idSave of 0L selects the stored question JSON for idSurvey; e.g. (7, 0L) reads survey
        // 7's record, while (7, 12L) ignores 7 and reads entries saved under 12.
        val questions = if (idSave == 0L) {
            val listQuestionSurvey = RealmDBUtil.getLocalQuestionSurvey(idSurvey)
            var data: SurveyQuestionListResponse? = null
            listQuestionSurvey?.let {
                data = Gson().fromJson(listQuestionSurvey.jsonQuestion, SurveyQuestionListResponse::class.java)
            }
            data
        } else {
            val questionList = RealmDBUtil.getQuestions(idSave)
            var dataQuestion: SurveyQuestionListResponse? = null
            questionList?.let {
                // Each assignment replaces the previous one, so only the last entry's JSON and
                // idSave reach the callback; an empty list leaves null.
                for (i in it.iterator()) {
                    dataQuestion = Gson().fromJson(i.strJson, SurveyQuestionListResponse::class.java)
                    dataQuestion!!.androidIdSave = i.idSave
                }
            }
            dataQuestion
        }
        // Without a cached record for idSurvey, or saved entries for idSave, a failure is reported.
        questions?.let { callback.onSurveyQuestionsSuccess(it) } ?: callback.onSurveyQuestionsFailure(AppError(-1, null))
    }

    fun getQuestionSurvey(idSurvey: Int) {
        if (apiCaller == null) {
            apiCaller = APICaller<SurveyQuestionListResponse>().withListener(
                { code, response -> callback.onSurveyQuestionsSuccess(response) },
                { error -> callback.onSurveyQuestionsFailure(error) }
            )
        }
        apiCaller?.getSurveyQuestions(idSurvey)
    }
}
