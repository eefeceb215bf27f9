/*
 * Callbacks for a forgot-password request: loading, success with the generic AppResponse, and
 * failure with an AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse

interface ForgotPasswordInterface {
    fun onForgotPasswordLoading()
    fun onForgotPasswordSuccess(data: AppResponse)
    fun onForgotPasswordFailure(error: AppError)
}
