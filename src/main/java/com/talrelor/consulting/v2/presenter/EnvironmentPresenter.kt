/*
 * Fetches the environment settings from the server for an EnvironmentInterface view. On success it
 * passes the response through unchanged, and on failure it passes the error. Unlike the other
 * presenters, it sends no loading signal first.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.presenter.presenterInterface.EnvironmentInterface

class EnvironmentPresenter(val callback: EnvironmentInterface): LifecycleObserver {

    // API
    private var apiCaller: APICaller<EnvironmentResponse>? = null

    /* Activity Lifecycle Events */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() { apiCaller?.cancel() }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() { apiCaller?.cancel() }

    ////////////////////////////////////////////////////////////
    fun getEnvironment() {
        // The caller is created on the first request and reused after that, and pausing or
        // destroying the observed lifecycle cancels it.
        if (apiCaller == null) {
            apiCaller = APICaller<EnvironmentResponse>()
                    .withListener({ code, response ->
                        callback.onEnvirontmentSuccess(response)
                    }, {
                        t -> callback.onEnvirontmentFailure(t)
                    })
        }
        apiCaller?.getEnvironment()
    }
}
