/*
 * Persists one saved survey response in Realm, keyed by a Long save id rather than the survey id,
 * so one survey can have several stored answers.
 */
package com.talrelor.consulting.v2.model.realm

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SurveyRealm() : RealmObject() {
    @PrimaryKey
    @SerializedName("idSave")
    var idSave: Long? = null

    @SerializedName("idSurvey")
    var idSurvey: Int? = null

    @SerializedName("idUser")
    var idUser: Int? = null

    @SerializedName("strSurvey")
    var strSurvey: String? = null

    @SerializedName("strJson")
    var strJson: String? = null

    @SerializedName("dataUser")
    var dataUser: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("update_date")
    var updateDate: String? = null

    /**
     * Latitude and longitude are kept as text, so they must be parsed before any numeric use.
     */
    @SerializedName("latitude")
    var latitude:String? = null

    @SerializedName("longitude")
    var longitude:String? = null
}
