package com.talrelor.consulting.v2.items

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.realm.QuestionSurvey
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.presenter.AssignedSurveyPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.AssignedSurveyInterface
import com.talrelor.consulting.v2.util.OfflineHelper
import com.talrelor.consulting.v2.util.RealmDBUtil
import com.talrelor.consulting.v2.view.form.RetaFormView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertNull

/** Test support for the survey form: load as LoadDataActivity does, open as AssignedSurveyFragment does. */
object SurveyForm {
  /** Signs in and stores every survey through OfflineHelper; [edit] may change question fields of survey 101 by id. */
  fun load(edit: Map<Int, Map<String, String>> = emptyMap()) {
    TestSupport.signIn()
    var done = false
    OfflineHelper().apply {
      onOfflineProgressListener = object : OfflineHelper.OnOfflineProgressListener {
        override fun onSaveDataStarted() {}
        override fun onSaveDataProgressUpdate(percent: Int) {}
        override fun onSaveDataSuccess(response: SurveyQuestionListResponse?) { done = true }
        override fun onSaveDataFailure(error: AppError) = throw AssertionError(error.message)
      }
    }.startGetOfflineData()
    // success is reported before the last background write of the question sets ends
    TestSupport.waitFor { done && RealmDBUtil.getLocalQuestionSurvey(101) != null && RealmDBUtil.getLocalQuestionSurvey(102) != null }
    if (edit.isEmpty()) return
    val stored = RealmDBUtil.getLocalQuestionSurvey(101)!!
    val json = JsonParser.parseString(stored.jsonQuestion).asJsonObject
    json.entrySet().map { it.value }.filter { it.isJsonArray }.flatMap { it.asJsonArray }.map { it.asJsonObject }.forEach { q ->
      edit[q.get("id_question").asInt]?.forEach { (k, v) -> q.addProperty(k, v) }
    }
    // the store inserts without replacing, so the survey's questions are deleted first
    RealmDBUtil.deleteQuestionSurvey()
    TestSupport.waitFor { RealmDBUtil.getLocalQuestionSurvey(101) == null }
    RealmDBUtil.saveQuestionSurvey(QuestionSurvey().apply { idSurveyQuestion = 101; jsonQuestion = json.toString() })
    TestSupport.waitFor { RealmDBUtil.getLocalQuestionSurvey(101)?.jsonQuestion == json.toString() }
  }

  /** The card of a survey (or its draft) as the list fragment gets it, opened as its button opens it. */
  fun open(draft: Boolean = false, idSurvey: Int = 101): ActivityController<SurveyQuestionsActivity> {
    var cards: List<AssignedSurveyResponse>? = null
    AssignedSurveyPresenter(object : AssignedSurveyInterface {
      override fun onAssignedSurveyLoading() {}
      override fun onAssignedSurveySuccess(dataList: List<AssignedSurveyResponse>) { cards = dataList }
      override fun onAssignedSurveyFailure(error: AppError) = throw AssertionError(error.message)
    }).assignedSurvey(draft, 11)
    TestSupport.waitFor { cards != null }
    val data = cards!!.first { it.idSurvey == idSurvey }
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    SurveyQuestionsActivity.launchIntent(host, Gson().toJson(data), data.idSurvey!!, data.androidIdSave, data.strName!!,
        "115.2", "-8.65", data.updatedDate.toString(), draft)
    val intent: Intent = shadowOf(host).nextStartedActivity
    ShadowToast.reset()
    val controller = Robolectric.buildActivity(SurveyQuestionsActivity::class.java, intent).setup()
    TestSupport.waitFor(60000) { form(controller.get()) != null || ShadowToast.getTextOfLatestToast() != null }
    assertNull(ShadowToast.getTextOfLatestToast())
    return controller
  }

  fun form(activity: SurveyQuestionsActivity): RetaFormView? =
      activity.findViewById<LinearLayout>(R.id.lin_add_view)?.let { (0 until it.childCount).map(it::getChildAt) }
          ?.filterIsInstance<RetaFormView>()?.firstOrNull()

  inline fun <reified T : View> view(activity: SurveyQuestionsActivity): T {
    val form = form(activity)!!
    return (0 until form.childCount).map(form::getChildAt).filterIsInstance<T>().single()
  }

  /** The form's answers as the submit and the draft read them. */
  fun data(activity: SurveyQuestionsActivity): Map<String, Any> = form(activity)!!.getKecakData()

  /** Each item row's views holding [id], in order. */
  fun <T : View> rows(parent: View, id: Int): List<T> {
    val found = ArrayList<T>()
    fun walk(v: View) {
      if (v.id == id) @Suppress("UNCHECKED_CAST") found.add(v as T)
      if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
    }
    walk(parent)
    return found
  }

  /** Back, then the dialog's "save draft": the draft is stored as the user stores it. */
  fun saveDraft(controller: ActivityController<SurveyQuestionsActivity>) {
    controller.get().onBackPressed()
    TestSupport.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    TestSupport.waitFor { controller.get().isFinishing }
    controller.pause().stop().destroy()
  }
}
