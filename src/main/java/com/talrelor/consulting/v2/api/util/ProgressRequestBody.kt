/*
 * Streams the file into the request in 2048-byte chunks and works out progress from the bytes
 * written against the file's length. contentLength reports that same length, so both agree on what
 * 100 percent means.
 */
package com.talrelor.consulting.v2.api.util

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * Sends a file and reports, under the part's key, each whole percentage written.
 */
class ProgressRequestBody(
    private val file: File,
    private val contentType: String,
    private val key: String,
    private val listener: OnUploadProgressListener
) : RequestBody() {

  interface OnUploadProgressListener {
    fun onProgressUpdate(key: String, percentage: Int)
  }

  override fun contentType(): MediaType? = MediaType.parse(contentType)

  override fun contentLength(): Long = file.length()

  override fun writeTo(sink: BufferedSink) {
    val total = file.length()
    val buffer = ByteArray(BUFFER_SIZE)
    var uploaded = 0L
    var lastPercentage = -1
    FileInputStream(file).use { input ->
      while (true) {
        val read = input.read(buffer)
        if (read == -1) break
        sink.write(buffer, 0, read)
        uploaded += read
        // Whole percentage of the bytes sent so far: 1024 of 4096 gives 25. An empty file never
        // reaches this line, because the first read already returns -1, so total is never 0 here.
        val percentage = (uploaded * 100 / total).toInt()
        // Several chunks can round to the same percentage, and reporting only changes keeps the
        // listener from hearing repeats.
        if (percentage != lastPercentage) {
          lastPercentage = percentage
          listener.onProgressUpdate(key, percentage)
        }
      }
    }
    // An empty file writes nothing, yet is complete.
    if (lastPercentage < 0) listener.onProgressUpdate(key, 100)
  }

  companion object {
    private const val BUFFER_SIZE = 2048
  }
}
