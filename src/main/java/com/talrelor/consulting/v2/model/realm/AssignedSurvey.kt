/*
 * Stores a survey assigned to the user as a Realm object, with each property mapped to a JSON key
 * by Gson, so the same class can parse a response and be persisted. The class is open and has a
 * no-argument constructor because Realm needs both for its generated proxies.
 */
package com.talrelor.consulting.v2.model.realm

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AssignedSurvey : RealmObject() {
    /**
     * This is the primary key, so Realm rejects a second object with the same id_survey unless it
     * is written as an update.
     */
    @PrimaryKey
    @SerializedName("id_survey")
    var idSurveyLocal: Int? = null

    @SerializedName("start_date")
    var startDateLocal: String? = null

    @SerializedName("duration_days")
    var durationDaysLocal: Int? = null

    @SerializedName("status")
    var strStatusLocal: Int? = null

    @SerializedName("name")
    var strNameLocal: String? = null

    @SerializedName("description")
    var strDescriptionLocal: String? = null

    @SerializedName("target_type")
    var targetTypeLocal: String? = null

    @SerializedName("total_batch")
    var totalBacthLocal: Int? = null

    @SerializedName("target_amount")
    var targetAmountLocal: Int? = null

    @SerializedName("target_hit")
    var targetHitLocal: Int? = null

    @SerializedName("target_hit_user")
    var targetHitSurveyLocal: Int? = null

    @SerializedName("target_remain_user")
    var targetRemainingSurveyLocal: Int? = null

    @SerializedName("end_date")
    var endDateLocal: String? = null

    @SerializedName("publish_date")
    var publishDateLocal: String? = null

    @SerializedName("questions_filename")
    var questionsFileNameLocal: String? = null

    @SerializedName("report_filename")
    var reportFileNameLocal: String? = null

    /**
     * The submitted, approved and rejected totals are kept as strings, unlike the integer target
     * counts above, so callers must parse them before any arithmetic.
     */
    @SerializedName("total_submitted")
    var totalSubmitedLocal: String? = null

    @SerializedName("total_approved")
    var totalApprovedLocal: String? = null

    @SerializedName("total_rejected")
    var totalRejectedLocal: String? = null

    @SerializedName("created_date")
    var createdDateLocal: String? = null

    @SerializedName("created_by")
    var createdByLocal: Int? = null

    @SerializedName("updated_date")
    var updatedDateLocal: String? = null

    @SerializedName("updated_by")
    var updatedByLocal: Int? = null
}
