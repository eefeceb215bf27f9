/*
 * Sign-in body holding the user name and password. The @field: targets attach each JSON key to the
 * backing field that Gson serializes.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName

class SignInRequest(@field:SerializedName("username")
                    var userName: String,
                    @field:SerializedName("password")
                    var password: String)
