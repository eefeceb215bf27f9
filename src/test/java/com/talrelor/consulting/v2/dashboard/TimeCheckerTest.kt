/*
 * Checks the cut-off alarm set by TimeChecker: one RTC_WAKEUP alarm repeating every 86400000 ms
 * (24 hours), first due today at 11:58 local time. Its pending intent starts CutoffService with
 * the trigger time in the TIME extra. Firing the alarm through the shadow must start that service,
 * and stopAlarm must leave no alarm scheduled.
 */
package com.talrelor.consulting.v2.dashboard

import android.app.AlarmManager
import android.content.Context
import com.talrelor.consulting.v2.alarm.TimeChecker
import com.talrelor.consulting.v2.alarm.service.CutoffService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** J22: the cut-off alarm starts CutoffService once a day at 11:58 from today and can be cancelled. */
@RunWith(RobolectricTestRunner::class)
class TimeCheckerTest {
  @Test
  fun setAlarmSchedulesTheDailyCutoffAndStopAlarmCancelsIt() {
    val app = RuntimeEnvironment.getApplication()
    val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    TimeChecker(app).setAlarm()
    val alarm = alarms.scheduledAlarms.single()
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
    assertEquals(86400000L, alarm.intervalMs)
    val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
    assertEquals(11 to 58, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
    val today = Calendar.getInstance()
    // Year and day of year together pin the first trigger to today rather than to the next day.
    assertEquals(today.get(Calendar.YEAR) to today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.YEAR) to at.get(Calendar.DAY_OF_YEAR))
    val intent = shadowOf(alarm.operation).savedIntent
    assertEquals(CutoffService::class.java.name, intent.component!!.className)
    // The default of 0 makes this check fail if the TIME extra is missing.
    assertEquals(alarm.triggerAtMs, intent.getLongExtra("TIME", 0))
    alarms.fireAlarm(alarm)
    assertEquals(CutoffService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

    TimeChecker(app).stopAlarm()
    assertTrue(alarms.scheduledAlarms.isEmpty())
  }
}
