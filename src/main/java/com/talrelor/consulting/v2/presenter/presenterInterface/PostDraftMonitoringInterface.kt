/*
 * Callbacks for posting a monitoring draft: loading, success with the generic AppResponse, and
 * failure with an AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse

interface PostDraftMonitoringInterface {
    fun onPostDraftMonitoringLoading()
    fun onPostDraftMonitoringSuccess(data: AppResponse)
    fun onPostDraftMonitoringFailure(error: AppError)
}
