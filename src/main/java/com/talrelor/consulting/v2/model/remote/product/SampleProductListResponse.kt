/*
 * Extends AppResponse with the SampleProduct list that Gson reads from the JSON "data" key.
 */
package com.talrelor.consulting.v2.model.remote.product

import com.google.gson.annotations.SerializedName
import com.talrelor.consulting.v2.model.core.AppResponse

class SampleProductListResponse : AppResponse() {

    @SerializedName("data")
    var productList: List<SampleProduct>? = null
}
