/*
 * Tests the offline download of assigned surveys and their question sets: through the dashboard's
 * sync button, through LoadDataActivity, and through OfflineHelper directly. The Offline object
 * holds shared helpers for reading and clicking the latest dialog and for saving drafts. Its load
 * function runs OfflineHelper with a Recorder listener and waits for a final success or failure,
 * then for every survey's questions to be stored. Each test signs in first and reads its results
 * from RealmDBUtil, including how a retry continues after a failed load and which drafts survive a
 * reload.
 */
package com.talrelor.consulting.v2.offline

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.LoadDataActivity
import com.talrelor.consulting.v2.activity.survey.AssignedSurveyActivity
import com.talrelor.consulting.v2.api.APIService
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.realm.SurveyRealm
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.util.OfflineHelper
import com.talrelor.consulting.v2.util.RealmDBUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

/** Helpers of the offline tests: the latest dialog, its message and buttons, loading the store. */
object Offline {
  fun dialog(): Dialog = ShadowDialog.getLatestDialog()

  fun message(dialog: Dialog = dialog()): String =
      dialog.findViewById<TextView>(android.R.id.message).text.toString()

  /**
   * Handles both the platform and the support AlertDialog. Idling afterwards lets the click's
   * posted work run before the caller checks anything.
   */
  fun click(which: Int, dialog: Dialog = dialog()) {
    when (dialog) {
      is android.app.AlertDialog -> dialog.getButton(which)
      else -> (dialog as android.support.v7.app.AlertDialog).getButton(which)
    }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  fun string(res: Int): String = App.context.getString(res)

  /** Waits until the latest dialog shows [text]. */
  fun waitForDialog(text: String) = TestSupport.waitFor {
    // False while no dialog exists, or while its message view or text is missing or different, so
    // the wait keeps polling.
    ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text } == true
  }

  /** Runs the app's offline load and records what it reports. */
  class Recorder : OfflineHelper.OnOfflineProgressListener {
    val events = mutableListOf<String>()
    var onProgress: () -> Unit = {}
    override fun onSaveDataStarted() { events += "started" }
    /**
     * Progress is recorded as, for example, "50%", and the optional hook runs after each update so
     * a test can act mid-load.
     */
    override fun onSaveDataProgressUpdate(percent: Int) { events += "$percent%"; onProgress() }
    override fun onSaveDataSuccess(response: SurveyQuestionListResponse?) { events += "success" }
    override fun onSaveDataFailure(error: AppError) { events += "failure" }
  }

  fun load(helper: OfflineHelper = OfflineHelper(), recorder: Recorder = Recorder()): Recorder {
    helper.onOfflineProgressListener = recorder
    helper.startGetOfflineData()
    // Waits until the last event is neither "started" nor a percentage, which leaves only
    // "success" or "failure".
    TestSupport.waitFor { recorder.events.last() != "started" && recorder.events.last().last() != '%' }
    if (recorder.events.last() == "success") waitForQuestions()
    return recorder
  }

  /** Question sets are written in the background; waits until every stored survey has its own. */
  fun waitForQuestions() = TestSupport.waitFor {
    // Every assigned survey must have a stored question set, looked up by its local id.
    RealmDBUtil.getAssignedSurvey()!!.all { RealmDBUtil.getLocalQuestionSurvey(it.idSurveyLocal) != null }
  }

  /** Saves a draft as the survey screen does, and waits until the store holds it. */
  fun saveDraft(idSave: Long, idSurvey: Int, updateDate: String?, strSurvey: String? = null,
                strJson: String? = null, dataUser: String? = null) {
    // The count before saving lets the wait below detect the new draft, since the save completes
    // later.
    val count = RealmDBUtil.getDraftSurvey()!!.size
    RealmDBUtil.saveSurvey(SurveyRealm().also {
      it.idSave = idSave; it.idSurvey = idSurvey; it.idUser = 11; it.updateDate = updateDate
      it.strSurvey = strSurvey; it.strJson = strJson; it.dataUser = dataUser
    })
    TestSupport.waitFor { RealmDBUtil.getDraftSurvey()!!.size > count }
  }
}

/** J6 (load data for offline) from the dashboard's sync button, J20's LoadDataActivity, and their rules. */
@RunWith(RobolectricTestRunner::class)
class OfflineLoadTest {
  @Before
  fun setUp() {
    TestSupport.signIn()
  }

  @Test
  fun syncButtonStoresSurveysAndTheirQuestions() {
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    dashboard.findViewById<View>(R.id.img_sync).performClick()
    Offline.waitForDialog("Questions loaded.")
    Offline.waitForQuestions()

    // Both assigned surveys are stored, in the order 101 then 102.
    assertEquals(listOf(101, 102), RealmDBUtil.getAssignedSurvey()!!.map { it.idSurveyLocal })
    assertTrue(RealmDBUtil.getLocalQuestionSurvey(102)!!.jsonQuestion!!.contains("\"id_question\": 1101"))
    assertTrue(RealmDBUtil.getLocalQuestionSurvey(101)!!.jsonQuestion!!.contains("\"id_question\": 1021"))
  }

  @Test
  fun loadDataScreenLeadsToAssignedSurveys() {
    val screen = Robolectric.buildActivity(LoadDataActivity::class.java).setup().get()
    Offline.waitForDialog(Offline.string(R.string.label_load_success))
    Offline.click(DialogInterface.BUTTON_POSITIVE)

    val list = shadowOf(screen).nextStartedActivity
    assertEquals(AssignedSurveyActivity::class.java.name, list.component!!.className)
    // The list screen is opened for assigned surveys, not drafts.
    assertEquals(false, list.getBooleanExtra(AssignedSurveyActivity.IS_DRAFT, true))
    assertEquals(2, RealmDBUtil.getAssignedSurvey()!!.size)
  }

  @Test
  fun retryResumesAtTheSurveyThatFailed() {
    val serverUrl = System.getProperty("reta.api.url")
    // Takes a free port and closes it at once, so connections to that port are refused.
    val closedPort = ServerSocket(0).use { it.localPort }
    val helper = OfflineHelper()
    val recorder = Offline.Recorder()
    // After the first survey's questions the server becomes unreachable.
    recorder.onProgress = {
      System.setProperty("reta.api.url", "http://127.0.0.1:$closedPort/")
      APIService.reset()
    }
    Offline.load(helper, recorder)
    // With two surveys, finishing the first reports 50%, and the second then fails.
    assertEquals(listOf("started", "50%", "failure"), recorder.events)

    System.setProperty("reta.api.url", serverUrl)
    APIService.reset()
    recorder.events.clear()
    // After the retry only "started" and "success" are expected, with no percentage in between.
    helper.retryGetOfflineData()
    TestSupport.waitFor { recorder.events.lastOrNull() == "success" || recorder.events.lastOrNull() == "failure" }
    assertEquals(listOf("started", "success"), recorder.events)
    Offline.waitForQuestions()
  }

  @Test
  fun staleDraftsAreDeleted() {
    Offline.saveDraft(1L, 101, "2025-01-05 10:00:00")  // same version as the server's survey: kept
    Offline.saveDraft(2L, 102, "2024-12-01 08:00:00")  // the survey changed since: deleted
    Offline.saveDraft(3L, 103, "2025-03-01 07:15:00")  // no longer assigned: deleted
    Offline.load()
    // Only draft 1 remains after the load.
    assertEquals(listOf(1L), RealmDBUtil.getDraftSurvey()!!.map { it.idSave })
  }
}
