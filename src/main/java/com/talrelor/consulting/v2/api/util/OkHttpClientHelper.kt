package com.talrelor.consulting.v2.api.util

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The accessKey header travels with each request as an APIService parameter, so the client only
 * sets timeouts; uploads of photos, audio and video get the longer write timeout.
 */
class OkHttpClientHelper {
  fun initOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()
  }
}
