/*
 * Gson model for a product entry with an id, a name, and full-size and thumbnail image strings.
 */
package com.talrelor.consulting.v2.model.remote.product

import com.google.gson.annotations.SerializedName

class SampleProduct {

    /**
     * A missing "id" key leaves the initializer's 0.
     */
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("image")
    var image: String? = null

    @SerializedName("image_thumb")
    var imageThumbnail: String? = null

    @SerializedName("name")
    var name: String? = null
}
