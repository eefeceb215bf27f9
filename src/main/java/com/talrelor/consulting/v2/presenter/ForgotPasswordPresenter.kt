/*
 * Sends a password reset request for a username and reports loading, success or failure to a
 * ForgotPasswordInterface view. One APICaller is built lazily on the first request and reused for
 * later ones. It is cancelled when the observed lifecycle pauses or is destroyed.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.remote.auth.ForgotPasswordRequest
import com.talrelor.consulting.v2.presenter.presenterInterface.ForgotPasswordInterface

class ForgotPasswordPresenter(val callback: ForgotPasswordInterface): LifecycleObserver {

    // API
    private var apiCaller: APICaller<AppResponse>? = null
    /**
     * Other code can read this flag, but only this class can assign it, and it starts as false.
     */
    var isLoadFinished = false
        private set

    /* Activity Lifecycle Events */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() { apiCaller?.cancel() }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() { apiCaller?.cancel() }

    ////////////////////////////////////////////////////////////
    fun forgotPassword(username: String) {
        callback.onForgotPasswordLoading()
        if (apiCaller == null) {
            apiCaller = APICaller<AppResponse>()
                    .withListener({ code, response ->
                            callback.onForgotPasswordSuccess(response)
                    }, {
                        t -> callback.onForgotPasswordFailure(t)
                    })
        }
        // The bare username is wrapped in a ForgotPasswordRequest before sending.
        apiCaller?.forgotPassword( ForgotPasswordRequest(username) )
    }
}
