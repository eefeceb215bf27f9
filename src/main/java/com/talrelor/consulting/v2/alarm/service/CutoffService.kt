package com.talrelor.consulting.v2.alarm.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A started-only service: onBind returns null, so clients cannot bind to it.
 */
class CutoffService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * By returning START_NOT_STICKY, we request that the system not restart this service after it is killed
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stops as soon as it is started, so each alarm only brings the service up briefly.
        stopSelf()
        return Service.START_NOT_STICKY
    }
}
