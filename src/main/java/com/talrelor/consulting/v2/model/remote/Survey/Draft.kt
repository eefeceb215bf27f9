/*
 * Gson body item that pairs a survey id and a draft count with its locations; the constructor
 * copies its three arguments into the serialized fields.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Draft(
    idSurveyItem: Long, totalDraftItem: Long, dataLocation: List<Location>
) {
    @SerializedName("id_survey")
    var idSurvey : Long? = idSurveyItem

    @SerializedName("total_draft")
    var totalDraft : Long? = totalDraftItem

    @Expose
    @SerializedName("location")
    private val location : List<Location> = dataLocation
}
