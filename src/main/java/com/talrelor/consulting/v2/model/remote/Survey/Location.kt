/*
 * Holds one coordinate pair as strings for a Draft; the constructor takes longitude first, then
 * latitude.
 */
package com.talrelor.consulting.v2.model.remote.Survey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Location(longitude : String, lat :String) {

    @Expose
    @SerializedName("longitude")
    private val longitude : String = longitude

    @Expose
    @SerializedName("latitude")
    private val latitude : String = lat

}
