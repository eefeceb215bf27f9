/*
 * Tests the dashboard's network indicator, whose background resource follows the state computed by
 * the network checker. While the dashboard is resumed, a repeating alarm starts
 * NetworkStateService to ping an address, and a receiver listens for connectivity broadcasts;
 * pause removes both. The tests start the service by hand, from the alarm's saved intent or from
 * one built here. They wait for the activity's state field before reading the indicator's drawable
 * id.
 */
package com.talrelor.consulting.v2.dashboard

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import valrerix.present.realtimenetworkchecker.NetworkChecker
import valrerix.present.realtimenetworkchecker.service.NetworkStateService
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper

/**
 * J21, the indicator: the checker runs while the dashboard is resumed and colours the indicator from the
 * state the app computes (its ping, /system/bin/ping as on a device, is linked to the host's by .ci/run).
 */
@RunWith(RobolectricTestRunner::class)
class NetworkIndicatorTest {
  private val app get() = RuntimeEnvironment.getApplication()
  private val connectivity get() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
  private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

  @Before
  fun setUp() {
    // The helper keeps the first application context it saw; each test has a new application.
    NetworkStateHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    TestSupport.signIn()
  }

  private fun indicator(activity: DashboardActivity) =
      shadowOf(activity.findViewById<View>(R.id.indicator_dashboard).background).createdFromResId

  @Test
  fun checkerRunsWhileResumedAndColoursTheIndicator() {
    connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    // single() requires exactly one alarm from the resumed dashboard; its 30000 ms interval is 30
    // seconds.
    val alarm = alarms.scheduledAlarms.single()
    assertEquals(30000L, alarm.intervalMs)
    val check = shadowOf(alarm.operation).savedIntent
    assertEquals("127.0.0.1", check.getStringExtra(NetworkStateHelper.KEY_ADDRESS))
    // The alarm is not fired; instead the service is built from its saved intent and started,
    // which runs the check against 127.0.0.1.
    Robolectric.buildService(NetworkStateService::class.java, check).create().startCommand(0, 1)
    TestSupport.waitFor { controller.get().state == NetworkChecker.WIFI }
    assertEquals(R.drawable.green_circle_indicator, indicator(controller.get()))

    controller.pause()
    assertTrue(alarms.scheduledAlarms.isEmpty())
    assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.simpleName == "NetworkStateReceiver" })
  }

  @Test
  fun disconnectedOrNoInternetIsRed() {
    val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    connectivity.setActiveNetworkInfo(null)
    // The indicator is set green first, so the wait below only passes once the app repaints it
    // red.
    activity.findViewById<View>(R.id.indicator_dashboard).setBackgroundResource(R.drawable.green_circle_indicator)
    app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    TestSupport.waitFor { indicator(activity) == R.drawable.red_circle_indicator }
    assertEquals(NetworkChecker.NOT_CONNECTED, activity.state)

    connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
    activity.findViewById<View>(R.id.indicator_dashboard).setBackgroundResource(R.drawable.green_circle_indicator)
    // A mobile network is connected but the ping targets a name under .invalid, which does not
    // resolve, so the state becomes CONNECTED_NO_INTERNET.
    val unreachable = Intent(app, NetworkStateService::class.java).putExtra(NetworkStateHelper.KEY_ADDRESS, "nohost.invalid")
    Robolectric.buildService(NetworkStateService::class.java, unreachable).create().startCommand(0, 1)
    TestSupport.waitFor { activity.state == NetworkChecker.CONNECTED_NO_INTERNET }
    assertEquals(R.drawable.red_circle_indicator, indicator(activity))
  }
}
