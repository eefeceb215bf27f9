/*
 * Robolectric tests that drive the survey and draft lists the way a user would. Each test calls
 * TestSupport.freshServer and signIn and grants location permissions. It then seeds data through
 * Offline.load or Offline.saveDraft and opens AssignedSurveyActivity through the dashboard's
 * button, never directly. rows lays the RecyclerView out so its cards exist, and tap clicks a view
 * inside one card and lets the main looper run. The start-button tests first set the shadow
 * LocationManager's providers and fixes, then read either the dialog through Offline or the intent
 * the list started.
 */
package com.talrelor.consulting.v2.offline

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.survey.AssignedSurveyActivity
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.util.RealmDBUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J7 (assigned surveys), J8 (drafts) and J9 (start / continue a survey from a card), with their rules. */
@RunWith(RobolectricTestRunner::class)
class SurveyListTest {
  /**
   * A getter, so every use shadows the LocationManager of the current application again.
   */
  private val gps get() = shadowOf(App.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

  @Before
  fun setUp() {
    TestSupport.freshServer()
    TestSupport.signIn()
    // Both permissions are granted before any screen opens, so the location tests vary only
    // provider state and fixes.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
  }

  /** Opens the survey or the draft list from the dashboard's own button. */
  private fun listScreen(draft: Boolean): ActivityController<AssignedSurveyActivity> {
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    // The click only records the intent on the dashboard's shadow, and nextStartedActivity takes
    // it. The list is built from that intent, so it gets whatever extras the dashboard sets for
    // survey or draft mode.
    dashboard.findViewById<View>(if (draft) R.id.img_draft_survey else R.id.img_survey).performClick()
    // setup() runs create, start and resume. The controller is returned so a test can pause and
    // resume the same screen later.
    return Robolectric.buildActivity(AssignedSurveyActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup()
  }

  private fun openList(draft: Boolean): Activity = listScreen(draft).get()

  private fun rows(list: Activity): List<View> {
    // Runs the work already posted to the main looper, such as adapter updates, before the layout
    // below.
    shadowOf(Looper.getMainLooper()).idle()
    val recycler = list.findViewById<RecyclerView>(R.id.rcv_assigned_survey)
    // RecyclerView creates child views only during measure and layout. Without these calls
    // childCount stays 0, and a 4000 px tall box gives room for every card of these short lists.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 1080, 4000)
    // Only laid-out children are returned, so an index is a position on screen.
    return (0 until recycler.childCount).map(recycler::getChildAt)
  }

  private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

  private fun tap(list: Activity, row: Int, id: Int) {
    rows(list)[row].findViewById<View>(id).performClick()
    // Advances the main looper by 200 ms, so work that the click posts with a short delay runs
    // before the test checks.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
  }

  /**
   * The same fix is used for every provider. The start test expects its coordinates back as the
   * strings "-8.65" and "115.2167".
   */
  private fun fix(provider: String) = Location(provider).apply {
    latitude = -8.65; longitude = 115.2167; time = System.currentTimeMillis()
  }

  /** A draft of survey 101 as the survey screen saves it, with the given question list and answers. */
  private fun saveDraft(questions: String, answers: String) = Offline.saveDraft(
      42L, 101, "2025-01-05 10:00:00",
      """{"id_survey":101,"name":"Household Survey","description":"Living conditions","updated_date":"2025-01-05 10:00:00"}""",
      questions, answers)

  @Test
  fun surveyButtonListsStoredSurveysWithExpandableDescription() {
    Offline.load()
    val list = openList(draft = false)
    val first = rows(list)[0]
    assertEquals(listOf("Household Survey", "3", "7", "2025-01-06", "2026-12-31"), listOf(R.id.txt_survey_title,
        R.id.txt_target_survey, R.id.txt_remaining_survey, R.id.txt_periode_start, R.id.txt_periode_end).map { first.text(it) })
    assertEquals("Vehicle Ownership", rows(list)[1].text(R.id.txt_survey_title))
    // The description block stays collapsed until the card's summary is tapped.
    assertEquals(View.GONE, first.findViewById<View>(R.id.lly_expandable).visibility)

    tap(list, 0, R.id.group_summery)
    // The card is read again after the tap because the adapter may rebind or replace the view.
    val expanded = rows(list)[0]
    assertEquals(View.VISIBLE, expanded.findViewById<View>(R.id.lly_expandable).visibility)
    assertTrue(expanded.text(R.id.txt_desc_survey).startsWith("Living conditions of households"))
  }

  @Test
  fun listsShowTheEmptyTextWithoutData() {
    // Without any Offline.load, the draft list holds a single TextView with info_no_data instead
    // of cards, so the cast holds.
    assertEquals(listOf(Offline.string(R.string.info_no_data)), rows(openList(draft = true)).map { (it as TextView).text.toString() })
  }

  @Test
  fun draftButtonListsDraftsWithTheirAnswersAndContinuesThem() {
    Offline.load()
    // Answers are keyed by question id. Going by the expected text below, "1006":"1" shows as Ya,
    // "1012":"2" as Wood and "1014":"1" as Jakarta, while 1003 is left out of the description.
    saveDraft(RealmDBUtil.getLocalQuestionSurvey(101)!!.jsonQuestion!!,
        """{"1001":"Made Sari","1006":"1","1012":"2","1014":"1","1003":"0812"}""")
    val list = openList(draft = true)
    // single() also checks that exactly one draft card is shown.
    val card = rows(list).single()
    assertEquals("Household Survey", card.text(R.id.txt_survey_title))
    assertEquals("Living conditions\nName of the respondent: Made Sari\nDoes the household own the house?: Ya\n" +
        "Main source of cooking fuel: Wood\nProvince of residence: Jakarta", card.text(R.id.txt_desc_survey).trim())

    tap(list, 0, R.id.btn_do_survey)
    val survey = shadowOf(list).nextStartedActivity
    assertEquals(SurveyQuestionsActivity::class.java.name, survey.component!!.className)
    // Continuing a draft passes its survey id 101, the save id 42 that saveDraft was given, and
    // is_draft true.
    assertEquals(listOf(101, 42L, true), listOf(survey.getIntExtra("id_survey", 0), survey.getLongExtra("id_save", 0), survey.getBooleanExtra("is_draft", false)))
  }

  @Test
  fun draftDescriptionNamesThePickedItems() {
    Offline.load()
    // Switching every visible_description flag on brings these questions into the description. The
    // replace needs the question JSON to have exactly one space after the colon.
    val allShown = RealmDBUtil.getLocalQuestionSurvey(101)!!.jsonQuestion!!
        .replace("\"visible_description\": false", "\"visible_description\": true")
    // MS as MSFormView writes it: first and third of four boxes checked.
    saveDraft(allShown, """{"1007":"1|0|1","1008":"3|2","1013":"0||2|"}""")
    // "1|0|1" becomes Ya, Tidak, Ya for the three utilities, "3|2" becomes Adults: 3, Children: 2,
    // and "0||2|" names only the first and third items, which are the ones with a value.
    assertEquals("Living conditions\nWhich utilities does the house have?: Electricity: Ya, Piped water: Tidak, Internet: Ya\n" +
        "How many members are in each age group?: Adults: 3, Children: 2\n" +
        "Which of these does the household own?: Television, Motorbike", rows(openList(draft = true))[0].text(R.id.txt_desc_survey).trim())
  }

  /** Back on the draft list after a draft is gone, the refetched card shows no description of the draft before. */
  @Test
  fun refetchedCardKeepsNoEarlierDescription() {
    Offline.load()
    saveDraft(RealmDBUtil.getLocalQuestionSurvey(101)!!.jsonQuestion!!, "{}")
    // A second draft, 43 for survey 102, with an empty description, so its card's description is
    // blank.
    Offline.saveDraft(43L, 102, "2025-02-01 08:30:00", """{"id_survey":102,"name":"Vehicle Ownership","description":"","updated_date":"2025-02-01 08:30:00"}""",
        RealmDBUtil.getLocalQuestionSurvey(102)!!.jsonQuestion!!, "{}")
    val screen = listScreen(draft = true)
    assertEquals(listOf("Living conditions", ""), rows(screen.get()).map { it.text(R.id.txt_desc_survey).trim() })
    // The draft is deleted behind the open screen, so only a refetch can remove its card.
    RealmDBUtil.deleteSubmittedDraft(42L)
    // Pausing and resuming the same screen is what makes it fetch the drafts again.
    screen.pause().resume()
    // The refetch can finish later, so the test polls until one card is left.
    TestSupport.waitFor { rows(screen.get()).size == 1 }
    // The remaining card is survey 102, and a blank description proves the reused view no longer
    // shows "Living conditions".
    assertEquals(listOf("Vehicle Ownership", ""), listOf(R.id.txt_survey_title, R.id.txt_desc_survey).map { rows(screen.get())[0].text(it).trim() })
  }

  @Test
  fun surveyButtonWithALocationOpensTheSurvey() {
    Offline.load()
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // GPS is on but the only fix is a network last-known one. The start still takes its
    // coordinates from that fix.
    gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER))
    val list = openList(draft = false)
    // Row 1 is Vehicle Ownership, survey 102.
    tap(list, 1, R.id.btn_do_survey)

    val survey = shadowOf(list).nextStartedActivity
    assertEquals(SurveyQuestionsActivity::class.java.name, survey.component!!.className)
    // A new survey has id_save 0 and is_draft false. The defaults -1 and true make a missing extra
    // fail the check.
    assertEquals(listOf(102, 0L, false, "-8.65", "115.2167"), listOf(survey.getIntExtra("id_survey", 0), survey.getLongExtra("id_save", -1),
        survey.getBooleanExtra("is_draft", true), survey.getStringExtra("latitude"), survey.getStringExtra("longitude")))
  }

  @Test
  fun withoutGpsOrLocationTheSurveyWaits() {
    Offline.load()
    val list = openList(draft = false)
    // GPS is switched off after the list opens, so the check happens at the tap.
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    tap(list, 0, R.id.btn_do_survey)
    assertEquals(Offline.string(R.string.label_gps_off), Offline.message())
    Offline.click(DialogInterface.BUTTON_POSITIVE)

    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    tap(list, 0, R.id.btn_do_survey)
    assertEquals(Offline.string(R.string.label_location_not_found), Offline.message())
    Offline.click(DialogInterface.BUTTON_POSITIVE)  // Retry
    // With GPS on but no fix, pressing Retry still starts nothing.
    assertNull(shadowOf(list).nextStartedActivity)

    gps.simulateLocation(fix(LocationManager.GPS_PROVIDER))
    // Delivers the simulated GPS fix to listeners before the next tap, which then starts survey
    // 101.
    shadowOf(Looper.getMainLooper()).idle()
    tap(list, 0, R.id.btn_do_survey)
    assertEquals(101, shadowOf(list).nextStartedActivity.getIntExtra("id_survey", 0))
  }
}
