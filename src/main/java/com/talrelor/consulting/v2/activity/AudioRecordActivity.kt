/*
 * Records microphone audio into a WAV file whose path arrives in the launching intent, showing
 * elapsed time and a pulsing level indicator while it runs. onCreate builds the timer and the
 * recorder before it wires the buttons, because every button handler dereferences both with !!.
 * The record, pause, resume and stop handlers each drive the omrecorder Recorder and the pausable
 * timer together, so the clock stays in step with the audio. They also swap button visibility and
 * the three state flags to match.
 */
package com.talrelor.consulting.v2.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.MediaRecorder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.CountDownTimerPausable
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import omrecorder.AudioChunk
import omrecorder.AudioRecordConfig
import omrecorder.OmRecorder
import omrecorder.PullTransport
import omrecorder.PullableSource
import omrecorder.Recorder
import omrecorder.WriteAction

/**
 * Records mono 16-bit PCM at 8000 Hz into a WAV file at the path passed as FILE_PATH. Stopping
 * returns RESULT_OK with the launching intent once the file is finished.
 */
class AudioRecordActivity : CoreActivityAndroid() {

    override val viewRes: Int
        get() = R.layout.activity_audio_record

    private var audioFilePath: String? = null
    /**
     * After any of record, pause or resume, exactly one of these three flags is true. All three
     * are false before the first record; isRecord or isResume both mean audio is being captured.
     */
    private var isRecord: Boolean = false
    private var isResume: Boolean = false
    private var isPause: Boolean = false


    private var recorder: Recorder? = null


    private var countDowTimer: CountDownTimerPausable? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioFilePath = intent.getStringExtra(FILE_PATH)
        setCountDownTimer()
        setupRecorder()
        actionButton()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun onPause() {
        super.onPause()
        // The pause happens only when Common.isScreenOn(this) returns true and capture is active.
        // Otherwise onPause leaves the recording running.
        if (Common.isScreenOn(this)) {
            if (isRecord || isResume) {
                pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A recording left without the stop button is stopped here.
        try {
            recorder?.stopRecording()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Cancelling here stops timer ticks from writing to the timer view after the activity is
        // gone.
        countDowTimer?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun actionButton() {
        findViewById<ImageView>(R.id.recordButton).setOnClickListener {
            record()
        }
        findViewById<ImageView>(R.id.pauseButton).setOnClickListener {
            if (isRecord || isResume) {
                pause()
            }
        }
        findViewById<ImageView>(R.id.startButton).setOnClickListener {
            if (isPause) {
                resume()
            }
        }
        findViewById<ImageView>(R.id.stopButton).setOnClickListener {
            try {
                // If stopRecording throws, the cancel and the result on the next lines are skipped,
                // so the caller gets RESULT_CANCELED. The second cancel below covers that case.
                recorder!!.stopRecording()
                countDowTimer!!.cancel()
                setResult(RESULT_OK, intent)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // animateVoice(0f) sets the pause button's scale back to 1. It is posted through the
            // record button's message queue.
            findViewById<ImageView>(R.id.recordButton).post { animateVoice(0f) }
            countDowTimer!!.cancel()
            finish()
        }
    }

    private fun record() {
        // The record button is hidden below, so this handler runs at most once per activity
        // instance.
        recorder!!.startRecording()
        countDowTimer!!.start()
        findViewById<ImageView>(R.id.recordButton).visibility = View.GONE
        findViewById<ImageView>(R.id.startButton).visibility = View.GONE
        findViewById<ImageView>(R.id.pauseButton).visibility = View.VISIBLE
        // While audio is being captured the stop button is INVISIBLE, so the user must pause
        // before they can stop. resume repeats this layout.
        findViewById<ImageView>(R.id.stopButton).visibility = View.INVISIBLE
        isRecord = true
        isPause = false
        isResume = false
    }

    private fun pause() {
        recorder!!.pauseRecording()
        countDowTimer!!.pause()
        findViewById<ImageView>(R.id.recordButton).visibility = View.GONE
        findViewById<ImageView>(R.id.startButton).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.pauseButton).visibility = View.GONE
        findViewById<ImageView>(R.id.stopButton).visibility = View.VISIBLE
        isRecord = false
        isPause = true
        isResume = false
    }

    private fun resume() {
        recorder!!.resumeRecording()
        countDowTimer!!.resume()
        findViewById<ImageView>(R.id.recordButton).visibility = View.GONE
        findViewById<ImageView>(R.id.startButton).visibility = View.GONE
        findViewById<ImageView>(R.id.pauseButton).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.stopButton).visibility = View.INVISIBLE
        isRecord = false
        isPause = false
        isResume = true
    }

    private fun setupRecorder() {
        recorder = OmRecorder.wav(
                PullTransport.Default(mic(), object : PullTransport.OnAudioChunkPulledListener {
                    override fun onAudioChunkPulled(audioChunk: AudioChunk) {
                        // A peak of 400 gives 2.0, which scales the pause button to 3 times its
                        // size. A peak of 0 leaves it at normal size.
                        animateVoice((audioChunk.maxAmplitude() / 200.0).toFloat())

                    }
                }), file())
    }

    private fun setupNoiseRecorder() {
        // Builds the same WAV recorder to the same file through PullTransport.Noise, which also
        // shows a toast with the silence time reported by its OnSilenceListener.
        recorder = OmRecorder.wav(
                PullTransport.Noise(mic(),
                        object : PullTransport.OnAudioChunkPulledListener {
                            override fun onAudioChunkPulled(audioChunk: AudioChunk) {
                                animateVoice((audioChunk.maxAmplitude() / 200.0).toFloat())
                            }
                        },
                        WriteAction.Default(),
                        Recorder.OnSilenceListener { silenceTime ->
                            Common.showToast("silence of $silenceTime detected")
                        },
                        200
                ),
                file()
        )
    }

    internal fun animateVoice(maxPeak: Float) {
        // The scale is 1 plus the peak, so every chunk retargets a 10 ms scale animation on the
        // pause button.
        findViewById<ImageView>(R.id.pauseButton).animate().scaleX(1 + maxPeak).scaleY(1 + maxPeak).setDuration(10).start()
    }

    private fun mic(): PullableSource {
        return PullableSource.Default(
                AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 8000
                )
        )
    }

    private fun file(): File {
        // If the FILE_PATH extra is missing, this throws NullPointerException during onCreate,
        // through setupRecorder.
        return File(audioFilePath!!)
    }

    private fun setCountDownTimer() {
        // 120 hours
        val duration: Long = (120 * 60 * 60 * 1000).toLong()
        val interval: Long = 1000

        countDowTimer = object : CountDownTimerPausable(duration, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // The countdown is turned into elapsed time. For example, 3,725,000 ms elapsed
                // gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as
                // "01:02:05".
                val ms = duration - millisUntilFinished
                @SuppressLint("DefaultLocale")
                val hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1));
                findViewById<TextView>(R.id.timer).text = hms
            }

            override fun onFinish() {
                // Once the full 120 hours have run out, the timer cancels itself and the display
                // stops changing.
                countDowTimer!!.cancel()
            }
        }

    }

    companion object {
        const val FILE_PATH = "file_path"
        /**
         * Starts the recorder screen with the target file path stored under FILE_PATH.
         */
        fun launchIntent(context: Context, filePath: String) {
            val intent = Intent(context, AudioRecordActivity::class.java)
            intent.putExtra(FILE_PATH, filePath)
            context.startActivity(intent)
        }
    }
}
