/*
 * Wraps the Retrofit endpoint calls behind a fluent helper whose type parameter names the response
 * the caller expects. A caller first registers a listener with withListener, then invokes one
 * request method. Each request reloads the access token, wraps the listener in a callback, stores
 * the new Call in the shared fields and enqueues it, so cancel and isExecuted act on the most
 * recent request only. The response type is not checked against the endpoint, so an
 * APICaller<SignInResponse> must be paired with signIn.
 */
package com.talrelor.consulting.v2.api

import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.api.callback.AppCallback
import com.talrelor.consulting.v2.api.callback.ProductListCallback
import com.talrelor.consulting.v2.api.callback.SignInCallback
import com.talrelor.consulting.v2.api.util.OnAPIListener
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyListResponse
import com.talrelor.consulting.v2.model.remote.Survey.DraftMonitoringRequest
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.model.remote.auth.ForgotPasswordRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import com.talrelor.consulting.v2.model.remote.product.SampleProductListResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APICaller<RESPONSE : AppResponse> {
  /**
   * Sent in the accessKey header; reloaded from SavedAccountHelper before every request unless
   * isUsingCustomToken is true.
   */
  private var accessToken: String? = null
  private var callback: Callback<*>? = null
  private var call: Call<*>? = null

  /**
   * Must be set before any async request, because each request method casts it to a non-null
   * listener type and a null listener throws at that cast.
   */
  private var listener: OnAPIListener<in RESPONSE>? = null
  private var isUsingCustomToken: Boolean = false

  @Deprecated("Use the other function instead")
  fun withListener(listener: OnAPIListener<in RESPONSE>): APICaller<RESPONSE> {
    this.listener = listener
    return this
  }

  /**
   * A null lambda makes that outcome a no-op; for example, passing null as onApiFailure ignores
   * every failure.
   */
  fun withListener(onApiSuccess: ((Int, RESPONSE) -> Unit)?, onApiFailure: ((AppError) -> Unit)?): APICaller<RESPONSE> {
    this.listener = object : OnAPIListener<RESPONSE> {
      override fun onApiSuccess(responseCode: Int, response: RESPONSE) {
        onApiSuccess?.invoke(responseCode, response)
      }

      override fun onApiFailure(error: AppError) {
        onApiFailure?.invoke(error)
      }
    }
    return this
  }

  /**
   * Null until a request has been made, and again after clear().
   */
  fun isExecuted(): Boolean? {
    return call?.isExecuted
  }

  fun cancel() { call?.cancel() }

  /**
   * Drops the references without cancelling, so an enqueued call still completes; the listener is
   * kept for the next request.
   */
  fun clear() {
    callback = null
    call = null
  }

  private fun refreshAccessToken() { if(!isUsingCustomToken) accessToken = SavedAccountHelper.accessKey }

  fun getProducts(page: Int) {
    refreshAccessToken()
    // The cast is unchecked: the listener is typed for RESPONSE, so the caller must have created
    // APICaller<SampleProductListResponse>, and a mismatch only shows up when the body is
    // delivered.
    @Suppress("UNCHECKED_CAST")
    this.callback = ProductListCallback(listener as OnAPIListener<SampleProductListResponse>)
    // The Api-Key header gets a fixed literal here, while the token goes in the Token header and
    // the page number goes in as a query parameter.
    this.call = APIService.getAPIInterface().getProducts("zzz", accessToken, page)
    (this.call as Call<SampleProductListResponse>).enqueue(this.callback as ProductListCallback)
  }

  fun checkAccessKey() {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AppResponse>)
    this.call = APIService.getAPIInterface().tokenChecker(accessToken, "no-cache,no-store")
    (this.call as Call<AppResponse>).enqueue(this.callback as AppCallback<AppResponse>)
  }

  /**
   * Blocking variant that runs the token check on the calling thread through execute(), so it must
   * not run on Android's main thread. Network errors surface as an IOException instead of reaching
   * the listener, and the callback field is left untouched.
   */
  fun checkAccessKeySync(): Response<AppResponse>? {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.call = APIService.getAPIInterface().tokenChecker(accessToken, "no-cache,no-store")
    return (this.call as Call<AppResponse>).execute()
  }

  fun signIn(data: SignInRequest) {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = SignInCallback(listener as OnAPIListener<SignInResponse>)
    // Only the request body is sent, so the token refreshed above is not used by this call.
    this.call = APIService.getAPIInterface().signIn(data)
    (this.call as Call<SignInResponse>).enqueue(this.callback as SignInCallback)
  }

  fun signOut() {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AppResponse>)
    this.call = APIService.getAPIInterface().signOut(accessToken, "no-cache,no-store")
    (this.call as Call<AppResponse>).enqueue(this.callback as AppCallback<AppResponse>)
  }

  fun forgotPassword(data: ForgotPasswordRequest) {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AppResponse>)
    this.call = APIService.getAPIInterface().forgotPassword(data)
    (this.call as Call<AppResponse>).enqueue(this.callback as AppCallback<AppResponse>)
  }

  fun getAssignedSurvey() {
    refreshAccessToken()
    // Survey and environment calls use the generic AppCallback, parameterised with the expected
    // response type, instead of a dedicated callback class.
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AssignedSurveyListResponse>)
    this.call = APIService.getAPIInterface().getAssignedSurvey(accessToken, "no-cache,no-store")
    (this.call as Call<AssignedSurveyListResponse>).enqueue(this.callback as AppCallback<AssignedSurveyListResponse>)
  }

  fun getSurveyQuestions(idSurvey: Int) {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<SurveyQuestionListResponse>)
    this.call = APIService.getAPIInterface().getQuestionsSurvey(accessToken, "no-cache,no-store", idSurvey)
    (this.call as Call<SurveyQuestionListResponse>).enqueue(this.callback as AppCallback<SurveyQuestionListResponse>)
  }

  /**
   * The parts are passed straight to the multipart endpoint, so the caller builds each part's name
   * and body.
   */
  fun postSubmitSurvey(data: List<MultipartBody.Part>) {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AppResponse>)
    this.call = APIService.getAPIInterface().submitSurvey(accessToken, data)
    (this.call as Call<AppResponse>).enqueue(this.callback as AppCallback<AppResponse>)
  }

  fun getEnvironment() {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<EnvironmentResponse>)
    this.call = APIService.getAPIInterface().getEnvironment(accessToken, "no-cache,no-store")
    (this.call as Call<EnvironmentResponse>).enqueue(this.callback as AppCallback<EnvironmentResponse>)
  }

  fun postDraftMonitoring(data: DraftMonitoringRequest) {
    refreshAccessToken()
    @Suppress("UNCHECKED_CAST")
    this.callback = AppCallback(listener as OnAPIListener<AppResponse>)
    this.call = APIService.getAPIInterface().postDraftMonitoring(accessToken, data)
    (this.call as Call<AppResponse>).enqueue(this.callback as AppCallback<AppResponse>)
  }
}
