/*
 * Checks that NetworkChecker results reach NetworkStateOverlayView and set the banner's text and
 * visibility. Each test puts the overlay into a resumed Activity and reads the banner child and
 * its label by id. settle advances the main looper's clock so queued and delayed main-thread work
 * can finish before visibility is read. The tests also cover what the checker registers and
 * starts, how a repeated alarm check replaces its address, and how the close button keeps the
 * banner hidden until enableView.
 */
package com.talrelor.consulting.v2.libs

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talrelor.consulting.v2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import valrerix.present.realtimenetworkchecker.NetworkChecker
import valrerix.present.realtimenetworkchecker.receiver.NetworkStateReceiver
import valrerix.present.realtimenetworkchecker.service.NetworkStateJobService
import valrerix.present.realtimenetworkchecker.service.NetworkStateService
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper
import valrerix.present.realtimenetworkchecker.widget.NetworkStateOverlayView
import java.util.concurrent.TimeUnit

/** J21 (banner): NetworkChecker's results drive NetworkStateOverlayView, which slides in when offline. */
@RunWith(RobolectricTestRunner::class)
class NetworkBannerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * The overlay becomes the activity's content so it is attached to a window before any state
   * arrives.
   */
  private val overlay = NetworkStateOverlayView(activity).also { activity.setContentView(it) }
  private val banner: View = overlay.findViewById(R.id.layout_network_state)
  /**
   * A lambda, so each call reads the label as it is at that moment, not when the field was set up.
   */
  private val text = { overlay.findViewById<TextView>(R.id.txt_network_state).text.toString() }

  /**
   * Runs main-looper work due within the next ms milliseconds of virtual time, 3000 by default.
   */
  private fun settle(ms: Long = 3000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

  @Test
  fun checkerResultsSlideBannerInWhenOfflineAndOutWhenConnected() {
    val checker = NetworkChecker(app)
    checker.setOnNetworkStateChangeListener(overlay::onNetworkStateChanged)
    checker.startNetworkCheck("127.0.0.1", true)
    // Starting a check registers a NetworkStateReceiver for connectivity broadcasts and starts
    // NetworkStateService.
    assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetworkStateReceiver && it.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE") })
    assertEquals(NetworkStateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    for (service in listOf(NetworkStateService::class.java, NetworkStateJobService::class.java))
      // resolveService returns null for a service the manifest does not declare, so this checks
      // that both services are declared.
      assertNotNull(app.packageManager.resolveService(Intent(app, service), 0))
    // No result has arrived yet, so the banner starts hidden.
    assertEquals(View.INVISIBLE, banner.visibility)

    val expected = mapOf(NetworkChecker.NOT_CONNECTED to R.string.widget_network_not_connected,
        NetworkChecker.WIFI to R.string.widget_network_connected_wifi,
        NetworkChecker.CONNECTED_NO_INTERNET to R.string.widget_network_connected_no_internet,
        NetworkChecker.MOBILE_DATA to R.string.widget_network_connected_mobile_data)
    // Each state is broadcast through the helper singleton and reaches the overlay through the
    // listener set above.
    for ((state, label) in expected) {
      NetworkStateHelper.getInstance(app).broadcastResult(state)
      settle()
      assertEquals(app.getString(label), text())
      // Only NOT_CONNECTED and CONNECTED_NO_INTERNET show the banner. WIFI and MOBILE_DATA hide it
      // again.
      val offline = state == NetworkChecker.NOT_CONNECTED || state == NetworkChecker.CONNECTED_NO_INTERNET
      assertEquals(if (offline) View.VISIBLE else View.INVISIBLE, banner.visibility)
    }
    checker.stopNetworkCheck()
  }

  @Test
  fun recurringAlarmCheckTakesTheNewDestination() {
    val checker = NetworkChecker(app)
    checker.startNetworkCheck(30, "127.0.0.1", true)
    checker.startNetworkCheck(30, "localhost", true)
    // The second start replaces the first, so the next scheduled alarm's PendingIntent carries
    // "localhost" as its address extra.
    val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
    assertEquals("localhost", shadowOf(alarm.operation).savedIntent.getStringExtra(NetworkStateHelper.KEY_ADDRESS))
    checker.stopNetworkCheck()
  }

  @Test
  fun closeButtonKeepsBannerHiddenUntilEnabled() {
    // The banner is shown first so that the close button has something to hide.
    overlay.onNetworkStateChanged(NetworkChecker.CONNECTED_NO_INTERNET)
    settle()
    overlay.findViewById<View>(R.id.img_close).performClick()
    settle()
    assertEquals(View.INVISIBLE, banner.visibility)

    overlay.onNetworkStateChanged(NetworkChecker.NOT_CONNECTED)
    // Later offline states still update the label while the banner stays hidden.
    settle()
    assertEquals(View.INVISIBLE, banner.visibility)
    assertEquals(app.getString(R.string.widget_network_not_connected), text())

    overlay.enableView()
    settle()
    assertEquals(View.VISIBLE, banner.visibility)
  }
}
