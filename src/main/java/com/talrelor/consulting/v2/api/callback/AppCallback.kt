package com.talrelor.consulting.v2.api.callback

import android.os.Handler
import android.os.Looper
import com.talrelor.consulting.v2.api.util.OnAPIListener
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a 2xx response with a body to onApiSuccess, and anything else to onApiFailure with the
 * server's msg_client (or the HTTP message). The listener runs on the main thread; a cancelled
 * call reports nothing.
 */
open class AppCallback<T : AppResponse>(private val listener: OnAPIListener<T>) : Callback<T> {

  override fun onResponse(call: Call<T>, response: Response<T>) {
    val body = response.body()
    if (response.isSuccessful && body != null) {
      onMain { onSuccess(response.code(), body) }
    } else {
      val error = AppError(response.code(), errorMessage(response))
      onMain { listener.onApiFailure(error) }
    }
  }

  override fun onFailure(call: Call<T>, t: Throwable) {
    if (call.isCanceled) return
    onMain { listener.onApiFailure(AppError(-1, t.message ?: t.toString())) }
  }

  protected open fun onSuccess(responseCode: Int, response: T) {
    listener.onApiSuccess(responseCode, response)
  }

  private fun errorMessage(response: Response<T>): String? {
    val errorBody = response.errorBody()?.string()
    val msgClient = if (errorBody.isNullOrEmpty()) null else AppResponse(errorBody).msgClient
    return if (msgClient.isNullOrEmpty()) response.message() else msgClient
  }

  private fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
  }
}
