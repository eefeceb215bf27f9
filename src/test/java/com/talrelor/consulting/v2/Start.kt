package com.talrelor.consulting.v2

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app the way the launcher does, with Robolectric as its host: `mvn -B -q test -Dtest=Start`.
 * Robolectric creates the manifest's Application; this boots the manifest's launcher activity, lets its
 * timers run, grants the permissions the app asks for, follows the activities it starts and prints the
 * one it reached with the texts of its screen. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val pm = app.packageManager
    val requested = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    shadowOf(app).grantPermissions(*requested)
    var intent: Intent? = pm.getLaunchIntentForPackage(app.packageName)
    var activity: Activity? = null
    while (intent != null) {
      @Suppress("UNCHECKED_CAST")
      val cls = Class.forName(intent.component!!.className) as Class<Activity>
      activity = Robolectric.buildActivity(cls, intent).setup().get()
      ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
      intent = shadowOf(activity).nextStartedActivity
    }
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    println("Reached: ${activity!!.javaClass.name}")
    printTexts(activity.window.decorView)
  }

  private fun printTexts(view: View) {
    if (view.visibility != View.VISIBLE) return
    if (view is TextView) {
      val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
      if (text.isNotBlank()) println("  ${view.javaClass.simpleName}: $text")
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
  }
}
