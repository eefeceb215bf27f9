/*
 * Exercises the Kecak form-view library under Robolectric. A form JSON is interpreted into a tree
 * of KecakView objects, and the tests check how that tree spreads data, validation, errors and
 * notifications. NoteView is a minimal view that records what each hook receives, and noteTree
 * builds a four-node tree of NoteViews so each walk can be checked node by node. One test drives
 * the app's RetaFormView and FTFormView as the survey screen does. The last test covers the
 * interpreter's failure callbacks and the data-list and user-view interpreters.
 */
package com.talrelor.consulting.v2.libs

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.EditText
import com.evtatra.kecakinterpreter.KecakDataListInterpreter
import com.evtatra.kecakinterpreter.KecakFormInterpreter
import com.evtatra.kecakinterpreter.KecakUserViewInterpreter
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.KecakDataListViewInterpreter
import com.evtatra.kecakviewinterpreter.KecakFormViewInterpreter
import com.evtatra.kecakviewinterpreter.KecakUserViewViewInterpreter
import com.evtatra.kecakviewinterpreter.model.KecakViewException
import com.evtatra.kecakviewinterpreter.view.KecakView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.model.view.FTProperty
import com.talrelor.consulting.v2.model.view.RetaFormProperty
import com.talrelor.consulting.v2.view.form.FTFormView
import com.talrelor.consulting.v2.view.form.RetaFormView
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J24: KecakFormViewInterpreter builds KecakViews from a form; KecakView walks them for data, validation, errors and notes. */
@RunWith(RobolectricTestRunner::class)
class KecakViewTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  /** A library caller's own view: an answer, the error it was handed and the notes it heard. */
  class NoteView(context: Context, property: FTProperty) : KecakView<FTProperty>(context, property, false) {
    var answer: String? = null
    var error: KecakViewException? = null
    val heard = ArrayList<String?>()
    // The interpreter calls this on the prototype for each element, so every child in the tree is
    // also a NoteView. The cast assumes that every element carries an FTProperty.
    override fun constructView(context: Context, property: Property): KecakView<*> = NoteView(context, property as FTProperty)
    // Returns true only when a real error arrives. The clearing test relies on this, because it
    // expects setKecakErrors(null) to report false.
    override fun onSetKecakError(e: KecakViewException?): Boolean { error = e; return e != null }
    // A node that was never filled, or was filled with "", fails validation. This is how a single
    // empty descendant makes its whole subtree invalid.
    override fun onValidateKecakView() = !answer.isNullOrEmpty()
    override fun onAutoFillKecakViewData(data: Any?) { answer = data as String? }
    // This is android.util.Pair. The data maps built by getKecakData are keyed by propertyId,
    // which here is the id_question as a string.
    override fun onGetKecakData(): Pair<String, Any>? = Pair(propertyId, answer)
    // Only the property name is recorded and the data is dropped, so the tests compare which nodes
    // heard each note.
    override fun onNotifyKecakView(property: String?, data: Any?) { heard.add(property) }
  }

  /**
   * Builds FT element JSON with already-serialized children nested in "elements". For example,
   * note(2, note(3)) yields FT 2 whose elements array holds FT 3.
   */
  private fun note(id: Int, vararg children: String) =
      """{"className":"FT","properties":{"id_question":$id},"elements":[${children.joinToString(",")}]}"""

  /** Root 1 holding 2 (which holds 3) and 4. */
  private fun noteTree(): Map<String, NoteView> {
    // The interpreter knows only FTProperty and the NoteView prototype. Interpreting without a
    // listener returns the root directly, which the test casts.
    val root = KecakFormViewInterpreter.Builder(context, KecakFormInterpreter.Builder().addProperty(FTProperty()).build())
        .addViewProperty(NoteView(context, FTProperty())).build()
        .interpret(note(1, note(2, note(3)), note(4))) as NoteView
    // The root is put in the map directly. The other nodes are looked up by id through the root,
    // which also checks that the lookup reaches nested nodes such as 3 under 2.
    return mapOf("1" to root) + listOf("2", "3", "4").associateWith { root.findKecakViewByPropertyId(it) as NoteView }
  }

  @Test
  fun formViewsAnswerValidateAndAutoFillAsTheSurveyScreenUsesThem() {
    // A RetaForm root with two FT questions, 7 and 8. Their seq_no values 1 and 2 are what the
    // visibility note addresses below.
    val json = """{"className":"RetaForm","properties":{"seq_no":-1},"elements":[
        {"className":"FT","properties":{"id_question":7,"question":"Nama?","seq_no":1}},
        {"className":"FT","properties":{"id_question":8,"question":"Kota?","seq_no":2}}]}"""
    // Set by the listener callback, which may arrive after interpret returns. The waitFor below
    // polls for it, for up to 60000 ms.
    var form: KecakView<*>? = null
    KecakFormViewInterpreter.Builder(context, KecakFormInterpreter.Builder().addProperty(RetaFormProperty()).addProperty(FTProperty()).build())
        .addViewProperty(RetaFormView(context, RetaFormProperty(), true))
        .addViewProperty(FTFormView(context, FTProperty(), true))
        .build()
        .interpret(json, object : KecakFormViewInterpreter.OnFormViewInterpretationListener {
          override fun onFormViewInterpretationSuccess(view: KecakView<*>?) { form = view }
          override fun onFormViewInterpretationFailed(exception: Exception) = throw AssertionError(exception)
        })
    waitFor(60000) { form != null }
    val root = form as RetaFormView
    assertEquals(2, root.childCount)
    // Unanswered questions still appear, as empty strings keyed by their id_question.
    assertEquals(mapOf("7" to "", "8" to ""), root.getKecakData())
    // Failing validation also puts the empty-answer error text on each question's EditText, which
    // is checked next through question 8's field.
    assertFalse(root.validateKecakView())
    val city: View = root.findKecakViewByPropertyId("8")!!
    val answer = city.findViewById<EditText>(R.id.edt_freetext)
    assertEquals(context.getString(R.string.label_error_kosong), answer.error.toString())

    root.autoFillKecakViewData(hashMapOf<String, Any>("7" to "Ana", "8" to "Bogor"))
    assertEquals("Bogor", answer.text.toString())
    assertEquals(mapOf("7" to "Ana", "8" to "Bogor"), root.getKecakData())
    assertTrue(root.validateKecakView())

    // A note to seq_no 2 that its only controller hides it: the view goes and its answer with it.
    root.notifyKecakView("2", kotlin.Pair("1", false))
    assertEquals(View.GONE, city.visibility)
    // The hidden question's answer is left out of the form data, so only question 7 remains.
    assertEquals(mapOf("7" to "Ana"), root.getKecakData())
  }

  @Test
  fun errorsReachDescendantsByPropertyIdAndAreClearedByNull() {
    val v = noteTree()
    // The map addresses descendant 3 and also the receiver's own id 1. The call returns true
    // because a descendant accepted its error.
    assertTrue(v.getValue("1").setKecakErrors(hashMapOf("3" to KecakViewException("wajib"), "1" to KecakViewException("root"))))
    assertEquals("wajib", v.getValue("3").error!!.message)
    assertNull("the receiver's own hook is not called", v.getValue("1").error)
    assertNull(v.getValue("2").error)

    // A null map clears every descendant's error, and no node reports one.
    assertFalse(v.getValue("1").setKecakErrors(null))
    assertNull(v.getValue("3").error)
  }

  @Test
  fun validationDataAndNotesWalkTheWholeTree() {
    val v = noteTree()
    // The map has no entry for 3, so 3 stays null. The root's own entry is ignored, as the next
    // assertion shows.
    v.getValue("1").autoFillKecakViewData(hashMapOf<String, Any>("1" to "a", "2" to "b", "4" to "d"))
    assertNull("the receiver's own hook is not called", v.getValue("1").answer)
    // The root's answer is set by hand because autofill skips the receiver itself.
    v.getValue("1").answer = "a"
    assertFalse("3 is empty", v.getValue("1").validateKecakView())
    // Validation covers only the receiver's subtree: node 4 has no children and holds "d".
    assertTrue(v.getValue("4").validateKecakView())
    // The FromTopMost variant starts at the root even though it is called on 4, which is how
    // sibling branch node 3 receives "c".
    v.getValue("4").autoFillKecakViewDataFromTopMost(hashMapOf<String, Any>("2" to "b", "3" to "c", "4" to "d"))
    assertTrue(v.getValue("1").validateKecakView())
    // Descendants are collected depth-first with children before parents, and the receiver comes
    // last: 3 before 2, then 4, then the root 1.
    assertEquals(listOf("3", "2", "4", "1"), v.getValue("1").getKecakData().keys.toList())
    assertEquals("c", v.getValue("4").getKecakDataFromTopMost()["3"])

    v.getValue("2").notifyKecakView("inner", null)
    v.getValue("3").notifyKecakViewFromTopMost("all", null)
    // Neither note reaches the node it is sent from. "inner" from 2 reaches only its child 3.
    // "all" from 3 starts at the topmost node, the root 1, which does not hear it, while 2, 3 and
    // 4 do.
    assertEquals(listOf(emptyList(), listOf("all"), listOf("inner", "all"), listOf("all")), listOf("1", "2", "3", "4").map { v.getValue(it).heard })
    assertSame(v["4"], v.getValue("3").findKecakViewByPropertyIdFromTopMost("4"))
  }

  @Test
  fun interpretationFailuresAndTheNullDataListAndUserViewInterpreters() {
    val failures = ArrayList<Exception>()
    // This interpreter has the FT property but no view prototype, which sets up the second
    // failure.
    val interpreter = KecakFormViewInterpreter.Builder(context, KecakFormInterpreter.Builder().addProperty(FTProperty()).build()).build()
    val listener = object : KecakFormViewInterpreter.OnFormViewInterpretationListener {
      override fun onFormViewInterpretationSuccess(view: KecakView<*>?) = throw AssertionError("no view expected")
      override fun onFormViewInterpretationFailed(exception: Exception) { failures.add(exception) }
    }
    // Malformed JSON fails through the listener, with a JSONException in failures[0].
    interpreter.interpret("{oops", listener)
    waitFor { failures.size == 1 }
    interpreter.interpret(note(1), listener)   // no view property for FT
    waitFor { failures.size == 2 }
    assertTrue(failures[0] is JSONException)
    assertTrue(failures[1] is NullPointerException)

    // With empty builders, the data-list and user-view interpreters both return null instead of a
    // view.
    assertNull(KecakDataListViewInterpreter.Builder(context, KecakDataListInterpreter.Builder().build()).build().interpret("""{"id":"dl"}"""))
    assertNull(KecakUserViewViewInterpreter.Builder(context, KecakUserViewInterpreter.Builder().build()).build().interpret("""{"menus":[]}"""))
  }
}
