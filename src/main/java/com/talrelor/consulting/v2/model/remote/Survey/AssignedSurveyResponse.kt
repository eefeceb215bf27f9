/*
 * Gson model of one assigned survey, filled from JSON by key through @SerializedName. Every mapped
 * field is nullable and stays null when its key is absent, and one unmapped local flag sits beside
 * them.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class AssignedSurveyResponse : AppResponse() {
    @SerializedName("android_id_save")
    var androidIdSave: Long? = null

    @SerializedName("created_by")
    var createdBy: Int? = null

    @SerializedName("created_date")
    var createdDate: String? = null

    @SerializedName("description")
    var strDescription: String? = null

    @SerializedName("name")
    var strName: String? = null

    @SerializedName("status")
    var strStatus: Int? = null

    @SerializedName("id_survey")
    var idSurvey: Int? = null

    @SerializedName("publish_date")
    var publishDate: String? = null

    @SerializedName("updated_by")
    var updatedBy: Int? = null

    @SerializedName("updated_date")
    var updatedDate: String? = null

    @SerializedName("report_filename")
    var reportFileName: String? = null

    @SerializedName("questions_filename")
    var questionsFileName: String? = null

    @SerializedName("duration_days")
    var durationDays: Int? = null

    @SerializedName("start_date")
    var startDate: String? = null

    @SerializedName("end_date")
    var endDate: String? = null

    @SerializedName("target_amount")
    var targetAmount: Int? = null

    @SerializedName("target_type")
    var targetType: String? = null

    @SerializedName("target_hit")
    var targetHit: Int? = null

    /**
     * The keys target_hit_user and target_remain_user are read into properties whose names end in
     * Survey, so the Kotlin name differs from the JSON key.
     */
    @SerializedName("target_hit_user")
    var targetHitSurvey: Int? = null

    @SerializedName("target_remain_user")
    var targetRemainingSurvey: Int? = null

    /**
     * The total_* counts other than total_batch arrive as strings, unlike the Int target fields,
     * so callers must convert them before doing arithmetic.
     */
    @SerializedName("total_submitted")
    var totalSubmited: String? = null

    @SerializedName("total_approved")
    var totalApproved: String? = null

    @SerializedName("total_rejected")
    var totalRejected: String? = null

    @SerializedName("total_batch")
    var totalBacth: Int? = null

    /**
     * With no annotation, Gson maps this under the key isExpand both ways; it defaults to false
     * when that key is missing.
     */
    var isExpand = false

}
