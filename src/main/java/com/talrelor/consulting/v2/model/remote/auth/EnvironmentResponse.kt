/*
 * Extends AppResponse with the list of Environment entries that Gson reads from the JSON "data"
 * key.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class EnvironmentResponse : AppResponse() {
    @SerializedName("data")
    var listEnvironment: List<Environment>? = null
}
