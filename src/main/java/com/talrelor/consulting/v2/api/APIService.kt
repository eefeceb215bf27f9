/*
 * Lazily builds and caches one Retrofit client for the backend API. The base URL comes from the
 * "BASE_URL" preference, with JNIUtil.apiUrl as the fallback when that preference is missing or
 * empty. reset() discards the cached instance, so the next getAPIInterface call rebuilds it, for
 * example after the stored URL changes. APIInterface declares the endpoints, most of which
 * authenticate with an accessKey header.
 */
package com.talrelor.consulting.v2.api

import android.content.Context

import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.api.util.OkHttpClientHelper
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyListResponse
import com.talrelor.consulting.v2.model.remote.Survey.DraftMonitoringRequest
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.model.remote.auth.ForgotPasswordRequest
import com.talrelor.consulting.v2.model.remote.auth.ProfileResponse
import com.talrelor.consulting.v2.model.remote.auth.SignInRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import com.talrelor.consulting.v2.model.remote.product.SampleProductListResponse
import com.talrelor.consulting.v2.util.JNIUtil

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

object APIService {
  /**
   * Only clears the cache; Call objects already created keep using the old client.
   */
  fun reset() { apiInterface = null }

  fun getAPIInterface(): APIInterface {
    if (apiInterface == null) {
      val baseURL: String? = sharedPreferences.getString("BASE_URL", "")

      // Retrofit requires the base URL's path to end in "/". Endpoint paths have no leading slash,
      // so they resolve under that path; for example, a base ending in /v1/ plus "login" yields
      // .../v1/login.
      apiInterface = Retrofit.Builder()
          .baseUrl(if(baseURL.isNullOrEmpty()) JNIUtil.apiUrl else baseURL)
          .addConverterFactory(GsonConverterFactory.create())
          .client(OkHttpClientHelper().initOkHttpClient())
          .build()
          .create(APIInterface::class.java)
    }
    return apiInterface!!
  }

  /**
   * Read when the object is first initialised, so App.context must already be set before anything
   * touches APIService.
   */
  private val sharedPreferences = App.context.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE)
  private var apiInterface: APIInterface? = null

  /**
   * Retrofit omits a header whose value is null, so calls made while accessToken is null send no
   * accessKey header.
   */
  interface APIInterface {
    @GET("products")
    fun getProducts(@Header("Api-Key") apiKey: String?, @Header("Token") accessToken: String?, @Query("page") page: Int?): Call<SampleProductListResponse>

    @GET("auth") fun tokenChecker(@Header("accessKey") accessKey: String?, @Header("Cache-Control") cache: String?): Call<AppResponse>

    @POST("login")
    fun signIn(@Body body: SignInRequest?): Call<SignInResponse>

    @GET("logout")
    fun signOut(@Header("accessKey") accessKey: String?, @Header("Cache-Control") cache: String?): Call<AppResponse>

    @POST("reset-password")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Call<AppResponse>

    /**
     * Unlike the other endpoints, the profile call passes the key and the token as query
     * parameters.
     */
    @GET("profile")
    fun getProfile(@Query("Api-Key") apiKey: String?, @Query("Token") accessToken: String?): Call<ProfileResponse>

    @GET("survey-client/all")
    fun getAssignedSurvey(@Header("accessKey") accessKey: String?, @Header("Cache-Control") cache: String?): Call<AssignedSurveyListResponse>

    /**
     * The placeholder is replaced by idSurvey, so 42 gives survey-client/question-preview-data/42;
     * Retrofit rejects a null path value.
     */
    @GET("survey-client/question-preview-data/{id_survey}")
    fun getQuestionsSurvey(@Header("accessKey") accessKey: String?, @Header("Cache-Control") cache: String?, @Path("id_survey") idSurvey: Int?): Call<SurveyQuestionListResponse>

    /**
     * Each MultipartBody.Part is added as-is, so the parts must carry their own form names.
     */
    @Multipart @POST("survey-client/take/answer")
    fun submitSurvey(@Header("accessKey") accessKey: String?, @Part data: List<MultipartBody.Part>): Call<AppResponse>

    @GET("environment/apk")
    fun getEnvironment(@Header("accessKey") accessKey: String?, @Header("Cache-Control") cache: String?): Call<EnvironmentResponse>

    @POST("survey-client/submit/draft")
    fun postDraftMonitoring(@Header("accessKey") accessKey: String?, @Body body: DraftMonitoringRequest?): Call<AppResponse>
  }
}
