/*
 * Signs a user in with a username and password and reports loading, success or failure to a
 * SigninInterface view. The request goes through one lazily built APICaller, which is reused on
 * later attempts. It is cancelled when the observed lifecycle pauses or is destroyed.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.auth.SignInRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import com.talrelor.consulting.v2.presenter.presenterInterface.SigninInterface

class SignInPresenter(val callback: SigninInterface): LifecycleObserver {

    // API
    private var apiCaller: APICaller<SignInResponse>? = null
    var isLoadFinished = false
        private set

    /* Activity Lifecycle Events */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() { apiCaller?.cancel() }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() { apiCaller?.cancel() }

    ////////////////////////////////////////////////////////////
    fun signIn(username: String, password: String) {
        callback.onSigninLoading()
        if (apiCaller == null) {
            apiCaller = APICaller<SignInResponse>()
                    .withListener({ code, response ->
                        if ( response.data == null && response.accessKey == null ) {
                            // This branch runs only when both data and accessKey are null. For
                            // example, a reply with data null but accessKey set still counts as
                            // success, and only the case where both are null becomes AppError
                            // 2000.
                            callback.onSigninFailure( AppError(2000, "NO DATA") )
                        } else {
                            callback.onSigninSuccess(response)
                        }
                    }, {
                        t -> callback.onSigninFailure(t)
                    })
        }
        apiCaller?.signIn( SignInRequest(username, password) )
    }

    /**
     * Puts isLoadFinished back to false, the value it starts with.
     */
    fun onRefresh() {
        isLoadFinished = false
    }
}
