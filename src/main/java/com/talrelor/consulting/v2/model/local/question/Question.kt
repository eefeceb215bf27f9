/*
 * A Gson-mapped question record; its constructor arguments seed nullable properties, so values can
 * later be cleared or replaced.
 */
package com.talrelor.consulting.v2.model.local.question

import com.google.gson.annotations.SerializedName

class Question(id: String, question: String, type: String, entity: String) {
    @SerializedName("id_question")
    var idQuestion: String? = id

    @SerializedName("question")
    var strQuestion: String? = question

    @SerializedName("type")
    var strType: String? = type

    @SerializedName("entity")
    var strEntity: String? = entity
}
