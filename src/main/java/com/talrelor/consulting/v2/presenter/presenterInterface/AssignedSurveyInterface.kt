/*
 * Callbacks for the assigned-survey request: a loading signal, a success carrying a list of
 * AssignedSurveyResponse, and a failure carrying an AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse

interface AssignedSurveyInterface {
    fun onAssignedSurveyLoading()
    fun onAssignedSurveySuccess(dataList: List<AssignedSurveyResponse>)
    fun onAssignedSurveyFailure(error: AppError)
}
