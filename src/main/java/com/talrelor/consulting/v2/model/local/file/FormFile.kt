/*
 * Holds a file reference as a URI string, serialized by Gson under "uri_string".
 */
package com.talrelor.consulting.v2.model.local.file

import com.google.gson.annotations.SerializedName

class FormFile(
    @SerializedName("uri_string")
    var uriString: String?
)
