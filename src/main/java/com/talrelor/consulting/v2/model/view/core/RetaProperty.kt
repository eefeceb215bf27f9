/*
 * Holds one survey question, filled either from a JSONObject through construct or by Gson through
 * the SerializedName keys. Both routes use the same snake_case keys. The no-arg constructor leaves
 * every field null, while the JSON constructor sets them all. Subclasses call construct from their
 * own JSON constructors and override the id and the element name.
 */
package com.talrelor.consulting.v2.model.view.core

import com.google.gson.annotations.SerializedName
import com.evtatra.kecakinterpreter.model.Property
import org.json.JSONObject

open class RetaProperty: Property {
    override fun constructProperty(json: JSONObject?, propertyList: MutableList<Property>?): Property {
        return RetaProperty(json, propertyList)
    }

    constructor()
    constructor(json: JSONObject?, propertyList: List<Property>?) {
        construct(json, propertyList)
    }

    fun construct(json: JSONObject?, propertyList: List<Property>?) {
        // With a null json nothing is assigned, so every field keeps its previous value, which is
        // null on a fresh object.
        json?.let {

            // The opt getters do not throw on a missing key. optInt gives 0 and optBoolean gives
            // false, so a JSON-built question without id_question has id 0, not null.
            idQuestion = json.optInt("id_question")
            idSurvey = json.optInt("id_survey")
            type = json.optString("type")
            question = json.optString("question")
            entity = json.optString("entity")
            seqNo = json.optInt("seq_no")
            condition = json.optString("condition")
            typeDesc = json.optString("type_desc")
            additionalCondition = json.optString("additional_condition")
            urlImage = json.optString("url_image")
            minimalValue = json.optString("minimal_value")
            maximalValue = json.optString("maximal_value")
            visibleDescription = json.optBoolean("visible_description")

        }
    }

    @SerializedName("id_survey")
    var idSurvey: Int? = null

    @SerializedName("id_question")
    var idQuestion: Int? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("question")
    var question: String? = null

    @SerializedName("entity")
    var entity: String? = null

    @SerializedName("seq_no")
    var seqNo: Int? = null

    @SerializedName("condition")
    var condition: String? = null

    @SerializedName("type_desc")
    var typeDesc: String? = null

    @SerializedName("additional_condition")
    var additionalCondition: String? = null

    @SerializedName("url_image")
    var urlImage: String? = null

    @SerializedName("minimal_value")
    var minimalValue: String? = null

    @SerializedName("maximal_value")
    var maximalValue: String? = null

    @SerializedName("visible_description")
    var visibleDescription: Boolean? = null

    /**
     * The base type reports no id, while each subclass shown returns idQuestion instead.
     */
    override fun getPropertyId(): String? {
        return null
    }

    override fun getElementClassName(): String? {
        return "RetaProperty"
    }

}
