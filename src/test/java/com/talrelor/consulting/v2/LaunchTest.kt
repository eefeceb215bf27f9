/*
 * Checks where the app goes after its launcher activity starts, under Robolectric. Each test
 * grants every permission the manifest requests, starts the activity named by the package's launch
 * intent and advances the main looper's clock. Nothing may start in the first 3 seconds, and by 5
 * seconds the next started activity shows the route: sign-in without a stored account, or the
 * dashboard after TestSupport.signIn.
 */
package com.talrelor.consulting.v2

import android.app.Activity
import android.content.pm.PackageManager
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J1: the manifest's launcher, after its wait and the granted permissions, routes by the saved account. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
  private fun launch(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    // Granted up front so the run does not depend on a permission request being answered.
    val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    shadowOf(app).grantPermissions(*requested)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup()
  }

  private fun launchAndRoute(): String? {
    val activity = launch().get()
    // The first idle checks that nothing has started yet; the second, 2 seconds later, expects the
    // route.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    assertEquals(null, shadowOf(activity).nextStartedActivity)
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    return shadowOf(activity).nextStartedActivity?.component?.className
  }

  @Test
  fun withoutSavedAccountReachesSignIn() {
    assertEquals(SigninActivity::class.java.name, launchAndRoute())
  }

  @Test
  fun leavingDuringTheWaitHoldsTheRouteUntilReturn() {
    val controller = launch()
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    // Paused after 3 seconds and left for 3 more, so 6 seconds have passed and nothing may start
    // while paused; after resume, another 5 seconds must bring sign-in.
    controller.pause()
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    controller.resume()
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
    assertEquals(SigninActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity?.component?.className)
  }

  @Test
  fun withSavedAccountReachesDashboard() {
    TestSupport.signIn()
    assertEquals(DashboardActivity::class.java.name, launchAndRoute())
  }
}
