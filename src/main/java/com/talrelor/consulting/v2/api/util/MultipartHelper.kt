package com.talrelor.consulting.v2.api.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import okhttp3.MultipartBody
import java.io.File

object MultipartHelper {
  /**
   * A part named key holding the file a file:// Uri (or a bare path) points to, with its progress
   * reported to listener under the same key.
   */
  fun generatePart(context: Context, key: String, uri: Uri, listener: ProgressRequestBody.OnUploadProgressListener): MultipartBody.Part {
    val file = File(uri.path!!)
    val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
    val contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())
        ?: context.contentResolver.getType(uri)
        ?: "application/octet-stream"
    return MultipartBody.Part.createFormData(key, file.name, ProgressRequestBody(file, contentType, key, listener))
  }
}
