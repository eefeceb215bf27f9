package com.talrelor.consulting.v2.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * One-shot position lookup through LocationManager. Mode 1 asks the GPS provider for a fresh fix;
 * mode 0 answers with the last known position (network, else GPS) and, when there is none, asks
 * the network provider. Every listener is called at most once, on the main thread.
 */
class LocationTracker(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val mainHandler = Handler(Looper.getMainLooper())

    class LatLngTime(val latitude: Double, val longitude: Double)

    interface OnLocationObtainedListener {
        fun onLocationObtained(location: LatLngTime)
    }

    @SuppressLint("MissingPermission")
    fun start(mode: Int, listener: OnLocationObtainedListener) {
        try {
            if (mode == 0) {
                val last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        ?: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (last != null) {
                    deliver(last, listener)
                    return
                }
            }
            val provider = if (mode == 1) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
            locationManager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    locationManager.removeUpdates(this)
                    deliver(location, listener)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }, Looper.getMainLooper())
        } catch (e: Exception) {
            // No permission, or the provider does not exist on this device: no position is given.
            Common.printStackTrace(e)
        }
    }

    private fun deliver(location: Location, listener: OnLocationObtainedListener) {
        val latLngTime = LatLngTime(location.latitude, location.longitude)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onLocationObtained(latLngTime)
        } else {
            mainHandler.post { listener.onLocationObtained(latLngTime) }
        }
    }
}
