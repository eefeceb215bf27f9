/*
 * Requests and abandons Android audio focus using the gain type given at construction, and picks
 * the API by platform level. On API 26 and above, one AudioFocusRequest is built once and reused
 * by both calls. Below that, the deprecated stream-based calls take the shared listener instead.
 * Pair requestFocus with abandonFocus on the same instance so the system can match them.
 */
package com.talrelor.consulting.v2.util.AudioRecorder

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusHelper(val focusGain: Int) {

    /**
     * One listener instance is kept so that the pre-26 abandon call passes the same object that
     * was registered. Focus-change events do nothing here.
     */
    private val listener = AudioManager.OnAudioFocusChangeListener {}
    private val focusRequest: AudioFocusRequest? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> AudioFocusRequest.Builder(focusGain)
                .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(listener)
                .build()
        else -> null
    }


    fun requestFocus(context: Context): Boolean {
        val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        @Suppress("DEPRECATION")
        return when {
            // Only GRANTED counts as success. Because delayed gain is accepted, a DELAYED result
            // also returns false.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusRequest)
            else -> AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(listener,
                    AudioManager.STREAM_MUSIC,
                    focusGain)
        }
    }

    @Suppress("DEPRECATION")
    fun abandonFocus(context: Context) {
        val audioManager: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                audioManager.abandonAudioFocusRequest(focusRequest)
            }
            else -> {
                audioManager.abandonAudioFocus(listener)
            }
        }

    }
}
