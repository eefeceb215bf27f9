/*
 * Tests the dashboard for a signed-in user. The FIRST_LOGIN flag in the RETA_DATA preferences is
 * set before launch to choose the path. On first login the dashboard loads assigned surveys into
 * Realm and stores the environment in Hawk; on later opens it only fetches the environment.
 * tearDown cancels the job tagged service-tag, so the upload job the dashboard schedules does not
 * carry into the next test.
 */
package com.talrelor.consulting.v2.dashboard

import android.content.Context
import android.view.View
import android.widget.TextView
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.ContactusActivity
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.HelpActivity
import com.talrelor.consulting.v2.activity.TermConditionActivity
import com.talrelor.consulting.v2.activity.survey.AssignedSurveyActivity
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.util.Config
import com.talrelor.consulting.v2.util.RealmDBUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** J5: the dashboard a signed-in surveyor reaches. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
  private val app get() = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    TestSupport.signIn()
  }

  /**
   * commit writes synchronously, so the flag is in place before the activity reads it.
   */
  private fun firstLogin(value: Boolean) =
      app.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE).edit().putBoolean(Config.key.FIRST_LOGIN, value).commit()

  @After
  fun tearDown() {
    FirebaseJobDispatcher(GooglePlayDriver(app)).cancel("service-tag")
  }

  @Test
  fun dashboardShowsUserOpensEveryScreenAndLoadsEnvironment() {
    firstLogin(true)
    val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    val activity = controller.get()
    assertEquals("surveyor.one !", activity.findViewById<TextView>(R.id.survetor_name).text.toString())
    assertTrue(activity.findViewById<TextView>(R.id.label_date).text.isNotEmpty())
    // First login: the offline load runs into the local store and the flag is cleared.
    TestSupport.waitFor { activity.coreProgressDialog == null && Hawk.contains(Config.key.ENVIRONMENT) }
    assertEquals(listOf(101, 102), RealmDBUtil.getAssignedSurvey()!!.map { it.idSurveyLocal })
    assertFalse(app.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE).getBoolean(Config.key.FIRST_LOGIN, true))
    val environment = Hawk.get<EnvironmentResponse>(Config.key.ENVIRONMENT).listEnvironment!!
    // The first environment's value is its list of time slots, four here, from 08:00 to 20:00.
    assertEquals(listOf("08:00", "12:00", "16:00", "20:00"), environment[0].value)
    // The upload job it scheduled runs with that environment: its timer ticks.
    TestSupport.waitFor { ShadowLog.getLogsForTag("Service").isNotEmpty() }

    // The survey and draft buttons both open AssignedSurveyActivity, so that class appears twice.
    val screens = listOf(R.id.img_survey to AssignedSurveyActivity::class.java, R.id.img_draft_survey to AssignedSurveyActivity::class.java,
        R.id.img_help to HelpActivity::class.java, R.id.img_term_condition to TermConditionActivity::class.java,
        R.id.img_contactus to ContactusActivity::class.java)
    for ((id, screen) in screens) {
      val button = activity.findViewById<View>(id)
      assertTrue(button.performClick())
      assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
      // Each button disables itself on click; pausing and resuming the dashboard enables it again,
      // which the next assertion checks before the following button.
      assertFalse(button.isEnabled)
      controller.pause().resume()
      assertTrue(button.isEnabled && button.isClickable)
    }
    // Logout here only raises the confirmation dialog; it is never confirmed, so the session
    // stays.
    activity.findViewById<View>(R.id.img_logout).performClick()
    val confirm = ShadowDialog.getLatestDialog()
    assertEquals(activity.getString(R.string.label_message_signout), confirm.findViewById<TextView>(android.R.id.message).text.toString())
  }

  @Test
  fun laterOpensSkipTheOfflineLoad() {
    firstLogin(false)
    val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    // With the flag false no progress dialog is created, and Realm stays without assigned surveys.
    assertNull(activity.coreProgressDialog)
    TestSupport.waitFor { Hawk.contains(Config.key.ENVIRONMENT) }
    assertTrue(RealmDBUtil.getAssignedSurvey()!!.isEmpty())
  }
}
