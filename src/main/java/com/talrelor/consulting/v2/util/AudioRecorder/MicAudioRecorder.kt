/*
 * Records microphone audio to a timestamped file in a fixed folder on external storage, and
 * returns that file's Uri when recording stops. The recorder and the current file live in two
 * fields shared by start and stop. stopRecording returns a Uri only after a successful
 * startRecording. Both methods release the recorder and clear the fields whether they finish or
 * fail.
 */
package com.talrelor.consulting.v2.util.AudioRecorder

import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment

import com.talrelor.consulting.v2.util.Common

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MicAudioRecorder {
    private val DIRECTORY: File = File(Environment.getExternalStorageDirectory().toString()+"/ahaa/recordings")

    private var mRecorder: MediaRecorder? = null
    private var mRecordingFile: File? = null

    fun startRecording(): Boolean {
        return try {
            // A recorder left over from an earlier start is reused rather than replaced.
            if (mRecorder == null) mRecorder = MediaRecorder()
            mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            val format = SimpleDateFormat("yyyyMMdd_HHmmss")
            // The name has one-second resolution, so two starts in the same second get the same
            // file, which the delete below clears first.
            val name = "recording_" + format.format(Date()) + ".mp3"
            mRecordingFile = File(DIRECTORY, name)
            if(!DIRECTORY.exists()){
                DIRECTORY.mkdirs()
            }
            if (mRecordingFile!!.exists()) mRecordingFile!!.delete()
            mRecordingFile!!.createNewFile()
            mRecorder!!.setOutputFile(mRecordingFile!!.path)
            mRecorder!!.prepare()
            mRecorder!!.start()
            true
        } catch (t: Exception) {
            Common.printStackTrace(t)
            // Releasing and clearing both fields lets the next start build a fresh recorder.
            mRecorder?.release()
            mRecorder = null
            mRecordingFile = null
            false
        }
    }

    fun stopRecording(): Uri? {
        // Returns null without doing anything when no recording was started or the last start
        // failed.
        if (mRecorder == null) return null
        return try {
            mRecorder!!.stop()
            mRecorder!!.reset()
            mRecorder!!.release()
            val uri: Uri? = if (mRecordingFile == null) null else Uri.fromFile(mRecordingFile)
            mRecorder = null
            mRecordingFile = null
            return uri
        } catch (t: Exception) {
            // MediaRecorder.stop throws when no valid audio was captured, for example right after
            // start. The partial file is then deleted and null is returned.
            Common.printStackTrace(t)
            mRecorder?.release()
            mRecorder = null
            if (mRecordingFile != null) {
                mRecordingFile!!.delete()
                mRecordingFile = null
            }
            null
        }
    }
}
