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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J1: the manifest's launcher, after its wait and the granted permissions, routes by the saved account. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
  private fun launchAndRoute(): String? {
    val app = RuntimeEnvironment.getApplication()
    val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    shadowOf(app).grantPermissions(*requested)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(launcher, intent).setup().get()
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
  fun withSavedAccountReachesDashboard() {
    TestSupport.signIn()
    assertEquals(DashboardActivity::class.java.name, launchAndRoute())
  }
}
