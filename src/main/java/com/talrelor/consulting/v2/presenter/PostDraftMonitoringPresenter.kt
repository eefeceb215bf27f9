/*
 * Uploads a list of draft monitoring records to the server and reports loading, success or failure
 * to a PostDraftMonitoringInterface view. The APICaller and its listener are built on the first
 * upload and then reused. Pausing or destroying the observed lifecycle cancels any upload in
 * progress.
 */
package com.talrelor.consulting.v2.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.remote.Survey.Draft
import com.talrelor.consulting.v2.model.remote.Survey.DraftMonitoringRequest
import com.talrelor.consulting.v2.presenter.presenterInterface.PostDraftMonitoringInterface

class PostDraftMonitoringPresenter(val callback: PostDraftMonitoringInterface): LifecycleObserver {

    // API
    private var apiCaller: APICaller<AppResponse>? = null
    var isLoadFinished = false
        private set

    /* Activity Lifecycle Events */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() { apiCaller?.cancel() }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() { apiCaller?.cancel() }

    ////////////////////////////////////////////////////////////
    fun postDraftMonitoring(dataDraftMonitring: List<Draft>?) {
        callback.onPostDraftMonitoringLoading()
        if (apiCaller == null) {
            apiCaller = APICaller<AppResponse>()
                    .withListener({ code, response ->
                            callback.onPostDraftMonitoringSuccess(response)
                    }, {
                        t -> callback.onPostDraftMonitoringFailure(t)
                    })
        }
        // The list goes into the DraftMonitoringRequest unchanged, even when it is null, and the
        // server response reaches the view without any checks.
        apiCaller?.postDraftMonitoring( DraftMonitoringRequest(dataDraftMonitring) )
    }

    /**
     * Puts isLoadFinished back to its starting value of false.
     */
    fun onRefresh() {
        isLoadFinished = false
    }
}
