/*
 * Response carrying survey questions under "data" plus a top-level android_id_save value, next to
 * the fields inherited from AppResponse.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class SurveyQuestionListResponse : AppResponse() {

    @SerializedName("data")
    var listSurveyQuestion : List<SurveyQuestionResponse>? = null

    @SerializedName("android_id_save")
    var androidIdSave: Long? = null

}
