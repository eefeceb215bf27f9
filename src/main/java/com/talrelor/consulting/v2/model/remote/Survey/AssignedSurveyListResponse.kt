/*
 * Gson model for a response whose "data" array holds assigned surveys and which inherits
 * AppResponse.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class AssignedSurveyListResponse : AppResponse() {
    @SerializedName("data")
    var listAssignedSurvey : List<AssignedSurveyResponse>? = null
}
