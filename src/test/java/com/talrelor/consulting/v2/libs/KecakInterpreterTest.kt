/*
 * Robolectric tests feed JSON strings to the three Kecak interpreters and check the element trees
 * they build. Each Builder registers property prototypes; an element whose className has no
 * registered prototype comes out with null properties. Every interpreter has a synchronous
 * interpret that returns the tree or throws JSONException, and a listener form whose result or
 * exception arrives later, so it is polled with waitFor. The form, data-list and user-view cases
 * check field mapping, absent keys becoming null, and bad input.
 */
package com.talrelor.consulting.v2.libs

import com.evtatra.kecakinterpreter.KecakDataListInterpreter
import com.evtatra.kecakinterpreter.KecakFormInterpreter
import com.evtatra.kecakinterpreter.KecakUserViewInterpreter
import com.evtatra.kecakinterpreter.model.datalist.DataListElement
import com.evtatra.kecakinterpreter.model.form.FormElement
import com.evtatra.kecakinterpreter.model.userview.UserViewElement
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.model.view.FTProperty
import com.talrelor.consulting.v2.model.view.RetaFormProperty
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23: the Kecak interpreters turn JSON into FormElement / DataListElement / UserViewElement trees. */
@RunWith(RobolectricTestRunner::class)
class KecakInterpreterTest {
  /** Shaped as SurveyQuestionsFragment writes it: a RetaForm root holding one element per question. */
  private val form = """{"className":"RetaForm","properties":{"seq_no":-1},"elements":[
      {"className":"FT","properties":{"id_question":7,"question":"Nama?","seq_no":1,"condition":"2"}},
      {"className":"XYZ","properties":{"id_question":8}}]}"""

  /**
   * Registers prototypes only for RetaForm and FT, so the XYZ element in form gets no properties;
   * each test builds a fresh interpreter.
   */
  private fun formInterpreter() =
      KecakFormInterpreter.Builder().addProperty(RetaFormProperty()).addProperty(FTProperty()).build()

  @Test
  fun formJsonBecomesElementTreeOnCallerThreadAndInBackground() {
    fun check(root: FormElement) {
      // The root's seq_no of -1 comes through as seqNo.
      assertEquals(-1, (root.properties as RetaFormProperty).seqNo)
      val ft = root.elements[0]
      assertEquals("FT", ft.className)
      assertEquals(listOf(7, "Nama?", "2"), (ft.properties as FTProperty).let { listOf(it.idQuestion, it.question, it.condition) })
      // An element whose JSON has no elements key gets null, not an empty list.
      assertNull(ft.elements)
      assertNull("no prototype for the class name", root.elements[1].properties)
    }
    // The synchronous call returns the tree on the caller's thread.
    check(formInterpreter().interpret(form)!!)

    var result: FormElement? = null
    formInterpreter().interpret(form, object : KecakFormInterpreter.OnFormInterpretationListener {
      override fun onFormInterpretationSuccess(el: FormElement?) { result = el }
      override fun onFormInterpretationFailed(ex: Exception) = throw AssertionError(ex)
    })
    // The listener form reports asynchronously, so the result is polled for before the same checks
    // run.
    waitFor { result != null }
    check(result!!)
  }

  @Test
  fun dataListAndUserViewJsonBecomeTheirModels() {
    val dataList = KecakDataListInterpreter.Builder().addProperty(FTProperty()).build().interpret(
        """{"id":"dl1","name":"Surveys","pageSize":"20","binder":{"className":"FT","properties":{"id_question":3}},
           "actions":[],"filters":[{"name":"f","label":"Filter","type":{"className":"FT","properties":{"question":"q"}}}],
           "columns":[{"name":"title","label":"Title","hidden":"false","format":{"className":"none"}}]}""")!!
    // pageSize stays the String "20", while the binder's id_question maps to the Int 3.
    assertEquals(listOf("dl1", "Surveys", "20", 3), listOf(dataList.id, dataList.name, dataList.pageSize, (dataList.binder.properties as FTProperty).idQuestion))
    // An empty actions array gives an empty list, while the absent rowActions key gives null.
    assertEquals(0, dataList.actions.size)
    assertNull(dataList.rowActions)
    assertEquals("q", (dataList.filters[0].type.properties as FTProperty).question)
    assertEquals(listOf("title", "Title", "false"), dataList.columns[0].let { listOf(it.name, it.label, it.hidden) })
    // The "none" format has no registered prototype, so its properties are null.
    assertNull(dataList.columns[0].format.properties)

    var userView: UserViewElement? = null
    KecakUserViewInterpreter.Builder().addProperty(FTProperty()).build().interpret(
        """{"className":"FT","setting":"s","categories":[{"className":"FT","menus":[{"className":"FT","properties":{"question":"Menu"}}]}]}""",
        object : KecakUserViewInterpreter.OnUserViewInterpretationListener {
          override fun onUserViewInterpretationSuccess(el: UserViewElement?) { userView = el }
          override fun onUserViewInterpretationFailed(ex: Exception) = throw AssertionError(ex)
        })
    waitFor { userView != null }
    // The JSON key "setting" is read into settings.
    assertEquals("s", userView!!.settings)
    // With no top-level menus key, menus is null while nested category menus are still built.
    assertNull(userView!!.menus)
    assertEquals("Menu", (userView!!.categories[0].menus[0].properties as FTProperty).question)
  }

  @Test
  fun badJsonThrowsOnCallerThreadAndFailsInBackground() {
    // Both text that is not valid JSON and an elements entry that is a number instead of an object
    // throw JSONException synchronously.
    for (bad in listOf("{not json", """{"className":"RetaForm","elements":[1]}""")) {
      try { formInterpreter().interpret(bad); throw AssertionError(bad) } catch (expected: JSONException) {}
    }
    // A menus entry that is a string instead of an object also throws.
    try { KecakUserViewInterpreter.Builder().build().interpret("""{"menus":["x"]}"""); throw AssertionError() } catch (expected: JSONException) {}

    var failure: Exception? = null
    // In the listener form, a bad columns entry is reported through onDataListInterpretationFailed
    // instead of being thrown.
    KecakDataListInterpreter.Builder().build().interpret("""{"columns":[2]}""", object : KecakDataListInterpreter.OnDataListInterpretationListener {
      override fun onDataListInterpretationSuccess(el: DataListElement?) = throw AssertionError("no element expected")
      override fun onDataListInterpretationFailed(ex: Exception) { failure = ex }
    })
    waitFor { failure != null }
    // The reported failure is the same JSONException type that the synchronous calls throw.
    assertTrue(failure is JSONException)
  }
}
