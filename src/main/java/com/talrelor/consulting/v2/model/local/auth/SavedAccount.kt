/*
 * Gson model of a stored login account. Two accounts count as equal when their idUserlogin values
 * match, whatever the other fields hold.
 */
package com.talrelor.consulting.v2.model.local.auth

import com.google.gson.annotations.SerializedName

class SavedAccount {
    @SerializedName("id_userlogin")
    var idUserlogin: Int? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("created_date")
    var createdDate: String? = null

    @SerializedName("created_by")
    var createdBy: Int? = null

    @SerializedName("updated_by")
    var updatedBy: Any? = null

    @SerializedName("updated_date")
    var updatedDate: Any? = null

    @SerializedName("id_userdetail")
    var idUserdetail: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SavedAccount) return false

        // Two accounts whose idUserlogin is null compare equal.
        return idUserlogin == other.idUserlogin
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which agrees with equals, so hash-based collections stay
        // consistent.
        return idUserlogin?.hashCode() ?: 0
    }
}
