/*
 * Gson model of one survey question, parsed by key through @SerializedName; unlike the list
 * wrapper, it does not extend AppResponse.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.SerializedName

class SurveyQuestionResponse {

    @SerializedName("id_question")
    var idQuestion : Int? = null

    @SerializedName("id_survey")
    var idSurvey : Int? = null

    @SerializedName("question")
    var strQuestion : String? = null

    @SerializedName("type")
    var strType : String? = null

    @SerializedName("type_desc")
    var strTypeDesc : String? = null

    @SerializedName("url_image")
    var urlImage : String? = null

    @SerializedName("entity")
    var strEntity: String? =null

    @SerializedName("condition")
    var strCondition: String? =null

    /**
     * The bounds arrive as strings, so a caller comparing an answer against them must parse them
     * first, and either one may be null.
     */
    @SerializedName("minimal_value")
    var minimalValue: String? =null

    @SerializedName("maximal_value")
    var maximalValue: String? =null

    @SerializedName("visible_description")
    var visibleDescription: Boolean? =null

    @SerializedName("seq_no")
    var seqNo: Int? =null

}
