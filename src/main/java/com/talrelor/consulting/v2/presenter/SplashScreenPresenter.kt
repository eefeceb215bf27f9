/*
 * Runs a blocking access-key check through an APICaller built on first use, and cancels that
 * caller whenever the observed lifecycle pauses or is destroyed.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppResponse

import retrofit2.Response

class SplashScreenPresenter : LifecycleObserver {
    /**
     * Stays null until the first check, so a pause or destroy before then cancels nothing.
     */
    private var apiCaller: APICaller<AppResponse>? = null

    /**
     * Blocking call; the caller is made on first use.
     */
    fun checkAccessKeySync(): Response<AppResponse>? {
        if (apiCaller == null) apiCaller = APICaller()
        return apiCaller?.checkAccessKeySync()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        apiCaller?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() {
        apiCaller?.cancel()
    }
}
