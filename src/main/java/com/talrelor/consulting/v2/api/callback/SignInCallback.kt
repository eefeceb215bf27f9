package com.talrelor.consulting.v2.api.callback

import com.google.gson.Gson
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.api.util.OnAPIListener
import com.talrelor.consulting.v2.model.local.auth.SavedAccount
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse

/**
 * Saves the signed-in account and its access key before the listener hears of the success.
 */
class SignInCallback(listener: OnAPIListener<SignInResponse>) : AppCallback<SignInResponse>(listener) {

  override fun onSuccess(responseCode: Int, response: SignInResponse) {
    val data = response.data
    val accessKey = response.accessKey
    if (data != null && accessKey != null) {
      // DataSignin and SavedAccount share their JSON names.
      val gson = Gson()
      SavedAccountHelper.saveAccount(gson.fromJson(gson.toJson(data), SavedAccount::class.java), accessKey)
    }
    super.onSuccess(responseCode, response)
  }
}
