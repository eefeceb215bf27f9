/*
 * Robolectric tests for push handling. A push is delivered by starting RetaMessagingService with
 * the push fields as intent extras, and the result is read from the shadow NotificationManager. A
 * push posts only when both title and message are present and non-empty. The posted notification's
 * content intent starts NotificationService, which the test runs itself; that service opens
 * LoadDataActivity with the title and removes the notification.
 */
package com.talrelor.consulting.v2.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.activity.LoadDataActivity
import com.talrelor.consulting.v2.notifications.NotificationService
import com.talrelor.consulting.v2.notifications.RetaMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J19/J20: a push posts a notification on channel_default; tapping it opens LoadDataActivity and clears it. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * A getter, so every read gets the manager's current shadow.
   */
  private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

  /** Delivers a push to the app's messaging service as the push service does: its data as the intent's extras. */
  private fun push(vararg data: Pair<String, String>) {
    val intent = Intent(app, RetaMessagingService::class.java)
    data.forEach { intent.putExtra(it.first, it.second) }
    // create() and then onStartCommand with flags 0 and start id 1, as the system does for a
    // started service.
    Robolectric.buildService(RetaMessagingService::class.java, intent).create().startCommand(0, 1)
  }

  @Test
  fun pushWithTitleAndMessagePostsNotificationOnDefaultChannel() {
    push("title" to "Survei baru", "message" to "Silakan sinkronkan data")
    val posted = notifications.allNotifications.single()
    assertEquals("channel_default", posted.channelId)
    assertEquals("Survei baru", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertEquals("Silakan sinkronkan data", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    assertEquals("channel_default", notifications.notificationChannels.single().id)
  }

  @Test
  fun pushMissingTitleOrMessagePostsNothing() {
    push("message" to "Tanpa judul")
    push("title" to "Tanpa pesan")
    // An empty title counts the same as a missing one.
    push("title" to "", "message" to "Judul kosong")
    assertEquals(0, notifications.allNotifications.size)
  }

  @Test
  fun tappingNotificationOpensLoadDataAndCancelsIt() {
    push("title" to "Survei baru", "message" to "Silakan sinkronkan data")
    // Sending the pending intent only records a service start on the application's shadow. Nothing
    // runs NotificationService until the test builds it below.
    notifications.allNotifications.single().contentIntent.send()
    val serviceIntent = shadowOf(app).nextStartedService
    assertEquals(NotificationService::class.java.name, serviceIntent.component!!.className)

    Robolectric.buildService(NotificationService::class.java, serviceIntent).create().startCommand(0, 1)
    // The service may start the activity later, so the test polls instead of checking at once.
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    val opened = shadowOf(app).nextStartedActivity
    assertEquals(LoadDataActivity::class.java.name, opened.component!!.className)
    assertEquals("Survei baru", opened.getStringExtra("title"))
    // A service has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to start an
    // activity from it.
    assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    waitFor { notifications.allNotifications.isEmpty() }
  }
}
