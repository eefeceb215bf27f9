/*
 * Sends survey answers as multipart parts through one APICaller and reports loading, success and
 * failure to the callback given at construction. Pause or destroy of the observed lifecycle
 * cancels that caller.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.presenter.presenterInterface.SubmitSurveyInterface

import okhttp3.MultipartBody

class SubmitSurveyPresenter(val callback: SubmitSurveyInterface) : LifecycleObserver {
    private var apiCaller: APICaller<AppResponse>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        apiCaller?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() {
        apiCaller?.cancel()
    }

    fun submitSurvey(data: List<MultipartBody.Part>) {
        // Loading is signalled before the request starts, on every submit.
        callback.onSubmitSurveyLoading()
        if (apiCaller == null) {
            // Listeners are bound only when the caller is first built; later submits reuse them,
            // and the response code is dropped.
            apiCaller = APICaller<AppResponse>().withListener(
                { code, response -> callback.onSubmitSurveySuccess(response) },
                { error -> callback.onSubmitSurveyFailure(error) }
            )
        }
        apiCaller?.postSubmitSurvey(data)
    }
}
