/*
 * Caches a survey's question set in Realm as raw JSON text, one row per survey id.
 */
package com.talrelor.consulting.v2.model.realm

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class QuestionSurvey() : RealmObject(){
    @PrimaryKey
    @SerializedName("id_survey")
    var idSurveyQuestion: Int? = null

    @SerializedName("json_question")
    var jsonQuestion: String? = null
}
