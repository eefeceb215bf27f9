/*
 * Splash callbacks: loading, success with AppResponse, failure with AppError, plus a separate
 * argument-free ready signal.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse

interface SplashScreenInterface {
    fun onSplashScreenLoading()
    fun onSplashScreenSuccess(data: AppResponse)
    fun onSplashScreenFailure(error: AppError)
    fun onSplashScreenReady()
}
