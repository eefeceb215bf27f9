/*
 * Callbacks for an environment request: a loading signal, a success carrying one
 * EnvironmentResponse, and a failure carrying an AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse

interface EnvironmentInterface {
    fun onEnvirontmentLoading()
    fun onEnvirontmentSuccess(environmentResponse: EnvironmentResponse)
    fun onEnvirontmentFailure(error: AppError)
}
