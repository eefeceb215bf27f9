/*
 * Tests UploadDraftService, a job service whose timer uploads draft survey counts and locations
 * when the current time matches a slot of the environment stored in Hawk. setUp saves two draft
 * surveys for user 11 and survey 101. environmentAt stores the slots, and runOneTick starts the
 * job and waits for the timer's first log line. Each test compares, by identity, the test server's
 * draft record for that user and survey with the record held before.
 */
package com.talrelor.consulting.v2.dashboard

import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.model.realm.SurveyRealm
import com.talrelor.consulting.v2.model.remote.auth.Environment
import com.talrelor.consulting.v2.model.remote.auth.EnvironmentResponse
import com.talrelor.consulting.v2.services.UploadDraftService
import com.talrelor.consulting.v2.util.Config
import com.talrelor.consulting.v2.util.RealmDBUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J18: at a time slot of the stored environment the service reports each survey's draft count and locations. */
@RunWith(RobolectricTestRunner::class)
class UploadDraftServiceTest {
  /**
   * Created along with the test instance, before setUp signs in; tearDown stops its job after each
   * test.
   */
  private val service = Robolectric.setupService(UploadDraftService::class.java)

  @Before
  fun setUp() {
    TestSupport.signIn()
    for ((idSave, lat) in listOf(1L to "-6.2", 2L to "-6.3")) {
      RealmDBUtil.saveSurvey(SurveyRealm().apply {
        this.idSave = idSave; idSurvey = 101; idUser = 11; latitude = lat; longitude = "106.8"
      })
    }
    TestSupport.waitFor { RealmDBUtil.getDraftSurvey()!!.size == 2 }
  }

  @After
  fun tearDown() {
    service.onStopJob(null)
  }

  /** Stores an environment whose slots are now and the next minute (so a minute turning over still matches), shifted by [hours]. */
  private fun environmentAt(hours: Int) {
    val format = SimpleDateFormat("HH:mm", Locale.US)
    // At 09:59 with hours 2, for example, the slots are 11:59 and 12:00.
    val slots = (0..1).map { format.format(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours); add(Calendar.MINUTE, it) }.time) }
    Hawk.put(Config.key.ENVIRONMENT, EnvironmentResponse().apply {
      listEnvironment = arrayListOf(Environment().apply { value = slots })
    })
  }

  /** Starts the job and waits for its timer's first tick to begin. */
  private fun runOneTick() {
    ShadowLog.clear()
    service.onStartJob(null)
    TestSupport.waitFor { ShadowLog.getLogsForTag(service.tag).isNotEmpty() }
  }

  @Test
  fun atATimeSlotDraftCountsReachTheServer() {
    val before = TestSupport.server.draft(11, 101)
    environmentAt(0)
    service.onStartJob(null)
    // !== compares identity, so the wait passes as soon as the server holds a different record
    // object.
    TestSupport.waitFor { TestSupport.server.draft(11, 101) !== before }
    val report = TestSupport.server.draft(11, 101)
    assertEquals(2L, report.totalDraft)
    assertEquals(listOf("106.8/-6.2", "106.8/-6.3"), report.locations.map { it.joinToString("/") }.sorted())
  }

  @Test
  fun outsideASlotOrAfterAnUploadNothingIsSent() {
    val before = TestSupport.server.draft(11, 101)
    environmentAt(2)
    runOneTick()
    service.onStopJob(null)
    environmentAt(0)
    // With IS_UPLOAD set to true, even a matching slot must send nothing.
    Hawk.put(Config.key.IS_UPLOAD, true)
    runOneTick()
    // Leaves time for a late upload to arrive before checking that the record is unchanged.
    Thread.sleep(500)
    assertSame(before, TestSupport.server.draft(11, 101))
  }
}
