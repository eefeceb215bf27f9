package com.talrelor.consulting.v2.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A count-down like android.os.CountDownTimer that can be paused and resumed; the time spent
 * paused does not count. Callbacks run on the main thread.
 */
abstract class CountDownTimerPausable(private val millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var millisRemaining = millisInFuture
    private var stopTimeInFuture = 0L
    private var isRunning = false

    private val tick = object : Runnable {
        override fun run() {
            if (!isRunning) return
            val left = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (left <= 0) {
                isRunning = false
                millisRemaining = 0
                onFinish()
                return
            }
            val tickStart = SystemClock.elapsedRealtime()
            onTick(left)
            var delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart)
            while (delay < 0) delay += countDownInterval
            handler.postDelayed(this, Math.min(delay, left))
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    /** Starts counting from millisInFuture again. */
    fun start() {
        cancel()
        millisRemaining = millisInFuture
        run()
    }

    fun pause() {
        if (!isRunning) return
        millisRemaining = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime())
        isRunning = false
        handler.removeCallbacks(tick)
    }

    /** Continues from where pause() stopped; does nothing while running or once finished. */
    fun resume() {
        if (isRunning || millisRemaining <= 0) return
        run()
    }

    fun cancel() {
        isRunning = false
        handler.removeCallbacks(tick)
    }

    private fun run() {
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisRemaining
        isRunning = true
        handler.post(tick)
    }
}
