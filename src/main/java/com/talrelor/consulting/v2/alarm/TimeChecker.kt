/*
 * Schedules and cancels a daily wake-up alarm that starts CutoffService at 11:58:00 local time,
 * with that trigger time attached as the "TIME" extra. setAlarm and stopAlarm build equivalent
 * service PendingIntents (same context, request code 0, same component), so stopAlarm can cancel
 * what setAlarm registered.
 */
package com.talrelor.consulting.v2.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.talrelor.consulting.v2.alarm.service.CutoffService

import java.util.Calendar

class TimeChecker(private var mContext: Context?) {

    fun setAlarm() {
        val calendar = Calendar.getInstance()
        // Only second, minute and hour change and the date stays today's; if 11:58 has already
        // passed, the first trigger lies in the past and AlarmManager fires it at once, then every
        // 24 hours after.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 58)
        calendar.set(Calendar.HOUR_OF_DAY, 11)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))

        //INTENT TO SCHEDULED SERVICE
        val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(mContext, CutoffService::class.java)
        alarmIntent.putExtra("TIME", calendar.timeInMillis)

        val sender = PendingIntent.getService(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Repeats once a day
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis, AlarmManager.INTERVAL_DAY, sender)

    }

    fun stopAlarm() {
        // Intent matching ignores extras and flags, so this intent without "TIME" still finds the
        // alarm; mContext!! throws if the context is null.
        val alarmIntent = Intent(mContext, CutoffService::class.java)
        // Must match the service PendingIntent created in setAlarm to cancel it
        val pendingIntent = PendingIntent.getService(mContext,
                0, alarmIntent, 0)
        val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }
}
