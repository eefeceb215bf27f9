/*
 * Gson model of a user profile. Every field is optional text except id, which is a plain Int.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName

class Profile {
    @SerializedName("description")
    var description: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    /**
     * The class has a no-argument constructor, so Gson runs this initializer, and a missing "id"
     * key leaves the value at 0.
     */
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("birthdate")
    var birthdate: String? = null

    @SerializedName("weight")
    var weight: String? = null

    @SerializedName("height")
    var height: String? = null

    @SerializedName("gender")
    var gender: String? = null

}
