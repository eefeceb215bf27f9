/*
 * Body for a forgot-password call. The @field: target puts the annotation on the backing field,
 * which is where Gson looks for it.
 */
package com.talrelor.consulting.v2.model.remote.auth

import com.google.gson.annotations.SerializedName

class ForgotPasswordRequest(@field:SerializedName("username")
                            var userName: String)
