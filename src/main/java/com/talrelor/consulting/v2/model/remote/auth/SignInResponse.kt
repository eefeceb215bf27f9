/*
 * Extends AppResponse with an access key and a nested DataSignin record that describes the login
 * account.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class SignInResponse : AppResponse() {
    @SerializedName("access_key")
    var accessKey: String? = null

    @SerializedName("data")
    var data: DataSignin? = null

    /**
     * Mirrors the "data" object. Every field is nullable, so a key missing from the JSON leaves
     * that field null.
     */
    inner class DataSignin {
        @SerializedName("password")
        var password: String? = null

        @SerializedName("created_by")
        var createdBy: Int? = null

        /**
         * Typed Any?, so Gson fills updatedBy and updatedDate with whatever JSON type arrives,
         * such as a string, a number or a map.
         */
        @SerializedName("updated_by")
        var updatedBy: Any? = null

        @SerializedName("created_date")
        var createdDate: String? = null

        @SerializedName("updated_date")
        var updatedDate: Any? = null

        @SerializedName("id_userlogin")
        var idUserlogin: Int? = null

        /**
         * Unlike idUserlogin, this id is parsed as a String.
         */
        @SerializedName("id_userdetail")
        var idUserdetail: String? = null

        @SerializedName("username")
        var username: String? = null
    }
}
