/*
 * Gson model for one environment entry: a platform, a name and a list of string values.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName

class Environment {
    @SerializedName("platform")
    val platform: String? = null

    @SerializedName("name")
    val name: String? = null

    @SerializedName("value")
    var value: List<String>? = null
}
