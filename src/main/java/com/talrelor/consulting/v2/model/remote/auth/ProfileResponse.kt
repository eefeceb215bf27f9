/*
 * Extends AppResponse with an access token, that token's expiry date kept as raw text, and a
 * nested Profile.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class ProfileResponse : AppResponse() {


    /**
     * Stays null when the JSON has no "access_token" key.
     */
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("profile_data")
    var profile: Profile? = null

    @SerializedName("expiry_date")
    var expiryDate: String? = null
}
