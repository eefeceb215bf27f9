/*
 * Gson model holding a response's message and its paging details.
 */
package com.talrelor.consulting.v2.model.core

import com.google.gson.annotations.SerializedName

class Meta {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("paging")
    var paging: Paging? = null

}
