/*
 * Checks what the splash screen does when its runtime permission request is refused. launch builds
 * the activity and lets the main looper run so the request is issued. deny answers that request
 * with every permission denied and returns the non-cancellable alert that follows, and press
 * clicks one of its buttons and drains the looper again. Whether the rationale flag is set for the
 * requested permissions decides which message the dialog shows and what its positive button does.
 */
package com.talrelor.consulting.v2.auth

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.auth.RetaSplashScreenActivity
import com.talrelor.consulting.v2.auth.AuthDialogs.message
import com.talrelor.consulting.v2.auth.AuthDialogs.showingAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J1, denied route: the launcher's permission request refused leaves a dialog that cannot be cancelled. */
@RunWith(RobolectricTestRunner::class)
class PermissionDeniedTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun launch(): Activity {
    val activity = Robolectric.buildActivity(RetaSplashScreenActivity::class.java).setup().get()
    // Advances the main looper's clock by five seconds, so tasks posted with a delay of up to five
    // seconds have run before the request is read.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
    return activity
  }

  /** The user refuses everything in the system's permission prompt; returns the dialog the app shows. */
  private fun deny(activity: Activity): AlertDialog {
    val request = shadowOf(activity).lastRequestedPermission
    // One PERMISSION_DENIED per requested name, so three names give three DENIED entries, matching
    // the grantResults array the callback receives.
    val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = showingAlert()!!
    assertFalse(shadowOf(dialog).isCancelable)
    return dialog
  }

  private fun press(dialog: AlertDialog, button: Int) {
    dialog.getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun deniedAsksAgainThenClosesTheApp() {
    val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
    // The rationale flag is set for every permission the manifest requests, so the refusal leads
    // to the dialog that offers to ask again.
    requested.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
    val activity = launch()
    val first = shadowOf(activity).lastRequestedPermission
    val dialog = deny(activity)
    assertEquals(app.getString(R.string.label_message_apps_requirement), dialog.message())

    press(dialog, AlertDialog.BUTTON_POSITIVE)
    // assertNotSame on the recorded request objects proves that the positive button issued a new
    // permission request.
    assertNotSame(first, shadowOf(activity).lastRequestedPermission)

    press(deny(activity), AlertDialog.BUTTON_NEGATIVE)
    // The negative button of the second denial dialog finishes the activity instead of asking once
    // more.
    assertTrue(activity.isFinishing)
  }

  @Test
  fun completelyDeniedOpensAppSettings() {
    val activity = launch()
    val dialog = deny(activity)
    assertEquals(app.getString(R.string.label_message_apps_requirement_completely_denied), dialog.message())

    press(dialog, AlertDialog.BUTTON_POSITIVE)
    val settings = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    // The settings intent points at this package through a package: URI built from the package
    // name.
    assertEquals("package:${app.packageName}", settings.data.toString())
  }
}
