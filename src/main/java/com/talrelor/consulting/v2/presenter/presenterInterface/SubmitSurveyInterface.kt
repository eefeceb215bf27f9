/*
 * Callbacks SubmitSurveyPresenter drives: loading before each submit, then success with
 * AppResponse or failure with AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse

interface SubmitSurveyInterface {
    fun onSubmitSurveyLoading()
    fun onSubmitSurveySuccess(data: AppResponse)
    fun onSubmitSurveyFailure(error: AppError)
}
