package com.talrelor.consulting.v2.util

import android.content.Context

import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Class untuk membaca raw file
 */
object RawReader {

    /**
     * Mendapatkan data dari raw file
     *
     * @param resourceId raw file yang akan dibaca
     */
    fun read(context: Context, resourceId: Int): String {
        val inputStream = context.resources.openRawResource(resourceId)
        val outputStream = ByteArrayOutputStream()
        try {
            // Unbuffered, so the file is read one byte per call.
            var i: Int = inputStream.read()

            while (i != -1) {
                outputStream.write(i)
                i = inputStream.read()
            }

            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        // After an IOException, only the bytes read so far are returned.
        return outputStream.toString()
    }
}
