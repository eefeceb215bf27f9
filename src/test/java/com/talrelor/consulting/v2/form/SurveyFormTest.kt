/*
 * Robolectric tests drive SurveyQuestionsActivity for surveys 102 and 101 after SurveyForm.load
 * has filled the local store. They cover conditional visibility, the timer, online and offline
 * submit, drafts, per-view validation and answer formats, load failures and a file upload with
 * progress. Each test opens screens through open, which records the controllers in opened so
 * closeScreens can destroy them afterwards. Views are found by walking the window's tree with
 * views and allViews and filtering by type. Dialogs are driven through ShadowDialog's latest
 * dialog, and the main looper is idled after clicks so posted work has run before each assertion.
 */
package com.talrelor.consulting.v2.form

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.items.SurveyForm
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.util.RealmDBUtil
import com.talrelor.consulting.v2.fragment.Survey.SurveyQuestionsFragment
import com.talrelor.consulting.v2.view.form.*
import com.talrelor.consulting.v2.view.form.core.FormView
import com.talrelor.consulting.v2.view.widget.DropDownSpinner
import android.net.Uri
import com.talrelor.consulting.v2.api.util.MultipartHelper
import com.talrelor.consulting.v2.api.util.ProgressRequestBody
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.presenter.SubmitSurveyPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.SubmitSurveyInterface
import okhttp3.MultipartBody
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import valrerix.present.realtimenetworkchecker.NetworkChecker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Opens surveys the way the assigned-survey list does, after the offline load (J6) filled the local store. */
@RunWith(RobolectricTestRunner::class)
class SurveyFormTest {
  /**
   * Controllers of every screen a test opened; closeScreens pauses, stops and destroys each one in
   * order.
   */
  private val opened = ArrayList<ActivityController<SurveyQuestionsActivity>>()

  /** The event bus is one for the whole run: screens left open would answer the next test's events. */
  @After
  fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

  /**
   * Reloading and then deleting every draft means a draft saved by an earlier test is not among
   * the cards that open(isDraft = true) picks from.
   */
  @Before
  fun setUp() {
    SurveyForm.load()
    RealmDBUtil.deleteAllDraft()
  }

  /** The card list's data (assigned or drafts) and its button's launch, as AssignedSurveyFragment does it. */
  private fun open(idSurvey: Int, isDraft: Boolean = false): SurveyQuestionsActivity =
      SurveyForm.open(isDraft, idSurvey).also { opened.add(it) }.get()

  /**
   * The reified type filter over the whole decor view tree finds form views however deeply they
   * are nested; callers using single() need exactly one instance to exist.
   */
  private inline fun <reified V : View> Activity.views(): List<V> = allViews(window.decorView).filterIsInstance<V>()

  /**
   * Depth-first pre-order: the view itself comes first, then each child's subtree in child order,
   * so a leaf yields a one-element list.
   */
  private fun allViews(v: View): List<View> =
      listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

  /** J10: the stored questions become a form; the YN answer shows and hides its targets; the timer runs. */
  @Test
  fun fillInSurveyFollowsConditionsAndTimes() {
    val activity = open(102)
    val mc = activity.views<MCFormView>().single()
    val ft = activity.views<FTFormView>().single()
    val yn = activity.views<YNFormView>().single()
    // Before any answer, both conditional targets of the YN question are hidden.
    assertEquals(listOf(View.GONE, View.GONE), listOf(mc.visibility, ft.visibility))
    // Yes and No reveal different sets: No shows only the free-text view, and Yes shows both.
    yn.findViewById<RadioButton>(R.id.radio_yesno_no).performClick()
    assertEquals(listOf(View.GONE, View.VISIBLE), listOf(mc.visibility, ft.visibility))
    yn.findViewById<RadioButton>(R.id.radio_yesno_yes).performClick()
    assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(mc.visibility, ft.visibility))

    // Advances the main looper's clock by 65 seconds; getDataChronMeter, given the chronometer's
    // base, must render that as 00:01:05, that is 1 minute 5 seconds.
    ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS)
    // The cast throws if the fragment under that tag is of another type.
    val fragment = activity.supportFragmentManager.findFragmentByTag("SurveyQuestionsFragment") as SurveyQuestionsFragment
    assertEquals("00:01:05", fragment.getDataChronMeter(activity.findViewById<Chronometer>(R.id.timer_question).base))
  }

  /**
   * Throws ClassCastException if the newest dialog is not an AlertDialog; successShown uses a safe
   * cast instead.
   */
  private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
  /**
   * Idling after the click lets the button's posted work, such as the next dialog or finish, run
   * before the caller asserts.
   */
  private fun press(button: Int) {
    latestDialog().getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }
  /**
   * Returns false rather than throwing while no AlertDialog is showing, so it can be polled inside
   * waitFor; it checks for the survey name in the message.
   */
  private fun successShown() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.message()?.contains("Vehicle Ownership") == true
  /**
   * The !! throws if the dialog has no android.R.id.message view.
   */
  private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

  /**
   * Clicks the button of the single SUBMIT view, then idles so the confirmation dialog is showing
   * when press runs.
   */
  private fun submit(activity: SurveyQuestionsActivity) {
    activity.views<SUBMITFormView>().single().findViewById<Button>(R.id.btn_submit_survey).performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** J11: SUBMIT while invalid warns; once answered, the answers reach the server, a success dialog closes the screen. */
  @Test
  fun submitSendsAnswersToServer() {
    val activity = open(102)
    // Marks the network as WIFI so that submit takes the online path, not the draft-only one in
    // offlineSubmitOffersDraftOnly.
    activity.onNetworkStateChanged(NetworkChecker.WIFI)
    submit(activity)
    // With nothing answered, confirming the submit leads to the label_tidak_valid message instead
    // of a send.
    press(DialogInterface.BUTTON_POSITIVE)
    assertEquals(activity.getString(R.string.label_tidak_valid), latestDialog().message())
    latestDialog().dismiss()

    // Answers Yes first because MC is only visible after Yes, and then picks its second radio.
    activity.views<YNFormView>().single().findViewById<RadioButton>(R.id.radio_yesno_yes).performClick()
    activity.views<MCFormView>().single().listRadio[1].performClick()
    activity.views<FTFormView>().single().findViewById<EditText>(R.id.edt_freetext).setText("By bus")
    // The count taken beforehand lets the wait detect this test's submission rather than one left
    // by an earlier test.
    val before = TestSupport.server.submissions().size
    submit(activity)
    press(DialogInterface.BUTTON_POSITIVE)
    // Polls until the server has received a new submission and the success dialog is up.
    waitFor { TestSupport.server.submissions().size > before && successShown() }

    val sent = TestSupport.server.submissions().last()
    assertEquals(102, sent.idSurvey)
    // Answers are keyed by question id: Yes becomes "1", listRadio[1] becomes its index "1", and
    // the free text is sent as typed. The prefix filter drops lat, lng and the other fields.
    assertEquals(mapOf("1101" to "1", "1102" to "1", "1103" to "By bus"), sent.fields.filterKeys { it.startsWith("11") })
    // lat and lng are the coordinates SurveyForm.open passes to launchIntent. list_param lists
    // each answered question id followed by a comma, and is_file is empty because no question
    // takes a file.
    assertEquals(listOf("-8.65", "115.2", "1101,1102,1103,", ""), listOf("lat", "lng", "list_param", "is_file").map { sent.fields[it] })
    // Pressing OK on the success dialog finishes the screen.
    press(DialogInterface.BUTTON_POSITIVE)
    assertTrue(activity.isFinishing)
  }

  /** J12: back offers the draft; saved, it is listed among the drafts and reopens with its answers and time, and a submit removes it. */
  @Test
  fun draftIsSavedListedAndResumed() {
    val activity = open(102)
    activity.views<YNFormView>().single().findViewById<RadioButton>(R.id.radio_yesno_no).performClick()
    activity.views<FTFormView>().single().findViewById<EditText>(R.id.edt_freetext).setText("On foot")
    // Letting 42 seconds pass means the draft stores a time, which reappears as 00:00:42 after
    // reopening.
    ShadowLooper.idleMainLooper(42, TimeUnit.SECONDS)
    // The back arrow offers to keep a draft, shown with the label_keterangan_back message.
    activity.findViewById<View>(R.id.img_back).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(activity.getString(R.string.label_keterangan_back), latestDialog().message())
    press(DialogInterface.BUTTON_POSITIVE)
    assertTrue(activity.isFinishing)
    // The saved toast can come after finish, so it is polled for.
    waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.label_data_saved_db) }

    // Reopens survey 102 from the draft cards, not the assigned ones.
    val draft = open(102, isDraft = true)
    assertTrue(draft.views<YNFormView>().single().findViewById<RadioButton>(R.id.radio_yesno_no).isChecked)
    assertEquals("On foot", draft.views<FTFormView>().single().findViewById<EditText>(R.id.edt_freetext).text.toString())
    // The stored No answer applies the condition again, so MC stays hidden.
    assertEquals(View.GONE, draft.views<MCFormView>().single().visibility)
    assertEquals("00:00:42", draft.findViewById<Chronometer>(R.id.timer_question).text.toString())

    // Mobile data counts as online, so this submit is sent.
    draft.onNetworkStateChanged(NetworkChecker.MOBILE_DATA)
    submit(draft)
    press(DialogInterface.BUTTON_POSITIVE)
    waitFor { successShown() }
    // After the successful submit, no draft is left for the 11 that SurveyForm.open also passes to
    // assignedSurvey.
    assertEquals(0, RealmDBUtil.getSurvey(11)!!.size)
  }

  /** Offline, SUBMIT only offers the draft, and cancelling it keeps the screen open. */
  @Test
  fun offlineSubmitOffersDraftOnly() {
    val activity = open(102)
    activity.onNetworkStateChanged(NetworkChecker.NOT_CONNECTED)
    submit(activity)
    // Offline, SUBMIT goes straight to the draft offer, with no validity check shown first.
    assertEquals(activity.getString(R.string.label_keterangan_draft), latestDialog().message())
    // The negative button cancels the offer and leaves the activity open.
    press(DialogInterface.BUTTON_NEGATIVE)
    assertFalse(activity.isFinishing)
  }

  /**
   * Appends one character at a time so formatting watchers react to each keystroke as they would
   * to typing; setText would insert everything at once.
   */
  private fun EditText.type(text: String) = text.forEach { append(it.toString()) }

  /** Each listed view: an empty answer fails, and a typed one yields the answer in its stored form. */
  @Test
  fun viewsValidateAndYieldAnswers() {
    val activity = open(101)
    val form = activity.views<RetaFormView>().single()
    val mine = listOf(FTFormView::class, NMRFormView::class, PHONEFormView::class, PERFormView::class, SCAFormView::class,
        YNFormView::class, MCFormView::class, MSFormView::class, DLFormView::class)
    val views = mine.map { k -> activity.views<FormView<*>>().single { k.isInstance(it) } }
    // All nine views fail while empty.
    assertEquals(mine.map { false }, views.map { it.onValidateKecakView() })

    views[0].findViewById<EditText>(R.id.edt_freetext).type("Ani")
    val number = views[1].findViewById<EditText>(R.id.edt_numeric)
    number.type("1234")
    // Typing 1234 into the numeric view groups it with a dot, giving "1.234".
    assertEquals("1.234", number.text.toString())
    assertFalse(views[1].onValidateKecakView())
    // 1234 lies outside the question's bounds of 1 to 30, so the layout shows the bound error.
    assertEquals("nilai min: 1 dan nilai max: 30", views[1].findViewById<TextInputLayout>(R.id.layout_numeric).error)
    number.setText("")
    // After clearing, 12 lies inside the bounds.
    number.type("12")
    val phone = views[2].findViewById<EditText>(R.id.edt_numeric)
    phone.type("081234567890")
    // The phone view groups digits 4-4-4 with dashes.
    assertEquals("0812-3456-7890", phone.text.toString())
    // a backspace over the third dash takes the digit before it
    phone.type("1")
    // With a 13th digit the text should read 0812-3456-7890-1, so index 14 is the third dash;
    // removing it also drops the 0, leaving the digits 081234567891.
    phone.text.delete(14, 15)
    assertEquals("0812-3456-7891", phone.text.toString())
    views[3].findViewById<EditText>(R.id.edt_percentage).type("45")
    views[4].findViewById<EditText>(R.id.edt_scale).type("8")
    views[5].findViewById<RadioButton>(R.id.radio_yesno_no).performClick()
    (views[6] as MCFormView).listRadio[2].performClick()
    // Ticks options 0 and 2; the answer keeps one slot per option, with ticked slots holding the
    // option's index: "0||2|" for four options.
    views[7].findViewById<ViewGroup>(R.id.layout_ms).run { getChildAt(0).performClick(); getChildAt(2).performClick() }
    // The dropdown answer is the selected index as an Int (1), not a String.
    views[8].findViewById<DropDownSpinner>(R.id.spinner_dropdown_list).setSelectedItem(1)
    // Lets any listener work the selection posted to the main looper run.
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(mine.map { true }, views.map { it.onValidateKecakView() })
    val answers = form.getKecakData()
    assertEquals(listOf("Ani", "12", "081234567891", "45", "8", "0", "2", "0||2|", 1),
        (1001..1014).filter { it !in 1007..1011 }.map { answers["$it"] })
  }

  /** Opened without id_save the screen loads the stored survey; a survey or draft with no stored questions shows the failure. */
  @Test
  fun questionsComeFromTheStoreOrTheFailureIsShown() {
    // A plain host activity captures the intent that launchIntent starts.
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    fun start(idSave: Long?, draft: Boolean): SurveyQuestionsActivity {
      SurveyQuestionsActivity.launchIntent(host, "{}", 102, idSave, "Vehicle Ownership", "115.2", "-8.65", "", draft)
      // Removing the extra models an intent that has no id_save at all, which differs from passing
      // 0.
      val intent = shadowOf(host).nextStartedActivity.apply { if (idSave == null) removeExtra("id_save") }
      // Clearing toasts means a non-null toast later on can only come from this launch.
      ShadowToast.reset()
      return Robolectric.buildActivity(SurveyQuestionsActivity::class.java, intent).setup().also { opened.add(it) }.get()
    }
    val plain = start(null, false)
    waitFor { plain.views<YNFormView>().isNotEmpty() }
    // Deleting the stored questions is polled for, since getLocalQuestionSurvey only returns null
    // once the deletion has finished.
    RealmDBUtil.deleteQuestionSurvey()
    waitFor { RealmDBUtil.getLocalQuestionSurvey(102) == null }
    // Both a plain open with id_save 0 and a draft open with 777 must now show the
    // label_get_data_fail toast.
    for ((idSave, draft) in listOf(0L to false, 777L to true)) {
      start(idSave, draft)
      waitFor { ShadowToast.getTextOfLatestToast() != null }
      assertEquals(host.getString(R.string.label_get_data_fail), ShadowToast.getTextOfLatestToast())
    }
  }

  /** A file answer goes out as the submit builds it: a multipart file part whose upload reports its % up to 100; the server keeps the file. */
  @Test
  fun fileAnswerIsUploadedWithProgress() {
    // 5000 bytes whose values wrap through 0 to 255, so a byte-for-byte comparison at the end is
    // meaningful.
    val file = java.io.File(RuntimeEnvironment.getApplication().filesDir, "front.jpg").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
    val progress = ArrayList<Int>()
    var reply: AppResponse? = null
    // A file part keyed by question "1201" with a progress listener, plus id_survey and an is_file
    // field naming that question followed by a comma.
    val parts = listOf(
        MultipartHelper.generatePart(RuntimeEnvironment.getApplication(), "1201", Uri.fromFile(file), object : ProgressRequestBody.OnUploadProgressListener {
          override fun onProgressUpdate(key: String, percentage: Int) { progress.add(percentage) }
        }),
        MultipartBody.Part.createFormData("id_survey", "102"), MultipartBody.Part.createFormData("is_file", "1201,"))
    SubmitSurveyPresenter(object : SubmitSurveyInterface {
      override fun onSubmitSurveyLoading() {}
      override fun onSubmitSurveySuccess(data: AppResponse) { reply = data }
      // Any failure reported by the presenter fails the test with the error's message.
      override fun onSubmitSurveyFailure(error: AppError) = throw AssertionError(error.message)
    }).submitSurvey(parts)
    // The reply arrives asynchronously, so it is polled for.
    waitFor { reply != null }

    // The last progress report must reach 100, and the reports must never go down.
    assertEquals(100, progress.last())
    assertEquals(progress.sorted(), progress)
    // The server keeps the uploaded part under its key, and its bytes must equal the local file's.
    assertTrue(TestSupport.server.submissions().last().files["1201"]!!.toFile().readBytes().contentEquals(file.readBytes()))
  }
}
