/*
 * Request body wrapping a nullable list of Draft items under the JSON key "draft".
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DraftMonitoringRequest(
    dataDraftMonitring : List<Draft>?
) {
    @Expose
    @SerializedName("draft")
    private val draft : List<Draft>? = dataDraftMonitring
}
