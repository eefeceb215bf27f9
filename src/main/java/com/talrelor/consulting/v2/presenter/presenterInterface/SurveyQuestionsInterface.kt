/*
 * Callbacks SurveyQuestionsPresenter drives for local and remote loads; success receives one
 * SurveyQuestionListResponse, failure an AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse

interface SurveyQuestionsInterface {
    fun onSurveyQuestionsLoading()
    fun onSurveyQuestionsSuccess(dataList: SurveyQuestionListResponse)
    fun onSurveyQuestionsFailure(error: AppError)
}
