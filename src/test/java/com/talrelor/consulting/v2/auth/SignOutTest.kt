/*
 * Tests sign-out from the dashboard after TestSupport.signIn. The access key is kept from before,
 * so the server can still be queried with it after the device forgets it. logOut clicks the logout
 * image and the positive button of the confirmation alert, and serverStatus makes a bare HTTP
 * request with the key in an accessKey header. The second test first calls logout on the server
 * with that key, so the app's own logout is then refused.
 */
package com.talrelor.consulting.v2.auth

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import com.talrelor.consulting.v2.auth.AuthDialogs.message
import com.talrelor.consulting.v2.auth.AuthDialogs.showingAlert
import com.talrelor.consulting.v2.util.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** J16: the dashboard's logout button, confirmed, signs out on the server and on the device. */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {
  private lateinit var key: String

  @Before
  fun signIn() {
    TestSupport.signIn()
    key = SavedAccountHelper.accessKey!!
  }

  /** Status of a request made with the access key [key], as another client of the server would make it. */
  private fun serverStatus(path: String): Int {
    val connection = URL("http://127.0.0.1:${TestSupport.server.port()}/$path").openConnection() as HttpURLConnection
    connection.setRequestProperty("accessKey", key)
    // Reading responseCode sends the request, and the connection is closed before the code is
    // returned.
    return connection.responseCode.also { connection.disconnect() }
  }

  private fun logOut(dashboard: DashboardActivity) {
    dashboard.findViewById<View>(R.id.img_logout).performClick()
    showingAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
  }

  @Test
  fun logoutClearsTheDeviceAndOpensSignIn() {
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    // Waits until the environment is stored in Hawk, so that startup write is done before logout
    // empties Hawk.
    waitFor { Hawk.contains(Config.key.ENVIRONMENT) }
    logOut(dashboard)
    waitFor { shadowOf(dashboard).peekNextStartedActivity() != null }
    val next = shadowOf(dashboard).nextStartedActivity
    assertEquals(SigninActivity::class.java.name, next.component!!.className)
    // The mask keeps only CLEAR_TASK and NEW_TASK, so other flags on the intent do not affect the
    // comparison.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    assertTrue(dashboard.isFinishing)
    assertNull(SavedAccountHelper.getSavedAccount())
    assertEquals(0L, Hawk.count())
    // A 401 on auth shows the key was revoked on the server, not only forgotten on the device.
    assertEquals(401, serverStatus("auth"))
  }

  @Test
  fun serverErrorKeepsTheAccountAndShowsIt() {
    assertEquals(200, serverStatus("logout"))
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    logOut(dashboard)
    waitFor { showingAlert()?.message()?.contains("revoked") == true }
    assertNotNull(SavedAccountHelper.getSavedAccount())
    assertFalse(dashboard.isFinishing)
  }
}
