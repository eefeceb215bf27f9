/*
 * Holds the status fields shared by server responses. Gson fills them through the SerializedName
 * keys, or the string constructor parses the JSON by hand. If the text fails validation or
 * JSONObject throws, the constructor overwrites every field with a failed response: code 400 and
 * the error_json string.
 */
package com.talrelor.consulting.v2.model.core

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.ValidationHelper

import org.json.JSONException
import org.json.JSONObject

open class AppResponse() {

    @SerializedName("success")
    var success: Boolean? = null

    @SerializedName("msg_code")
    var msgCode: Int = 0

    @SerializedName("msg_name")
    var msgName: String? = null

    @SerializedName("msg_client")
    var msgClient: String? = null

    constructor(response: String) : this() {
        var parsed = false
        if (ValidationHelper.isValidJson(response)) {
            try {
                val jsonObject = JSONObject(response)
                // The opt getters return false, 0 or an empty string for missing keys instead of
                // throwing, so a partial object still counts as parsed.
                this.success = jsonObject.optBoolean("success")
                this.msgCode = jsonObject.optInt("msg_code")
                this.msgName = jsonObject.optString("msg_name")
                this.msgClient = jsonObject.optString("msg_client")
                parsed = true
            } catch (e: JSONException) {
                Common.printStackTrace(e)
            }

        }
        // Invalid or unparsable JSON falls back to a generic error response
        if (!parsed) {
            this.success = false
            this.msgCode = 400
            this.msgName = App.context.resources.getString(R.string.error_json)
            this.msgClient = App.context.resources.getString(R.string.error_json)
        }
    }

}
