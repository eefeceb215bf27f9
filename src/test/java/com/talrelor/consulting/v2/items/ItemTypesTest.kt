/*
 * Robolectric tests of survey 101's by-item, range and rank question types, which are loaded and
 * opened through SurveyForm. fill answers each type with real input: clicks, setText, a key press
 * on seek bars and touch events on the rank tree, then idles the main looper. The answers are read
 * back through SurveyForm.data and compared with the strings in expected, both straight away and
 * after saving and reopening a draft. Other tests reload the survey with edited bounds or
 * conditions, passed as maps of question id to field values, to check row and total validation and
 * per-row conditional visibility.
 */
package com.talrelor.consulting.v2.items

import android.support.design.widget.TextInputLayout
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.allyants.draggabletreeview.DraggableTreeView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.view.form.NMRBIFormView
import com.talrelor.consulting.v2.view.form.NMRBQFormView
import com.talrelor.consulting.v2.view.form.PERBIFormView
import com.talrelor.consulting.v2.view.form.RANKFormView
import com.talrelor.consulting.v2.view.form.RNGBIFormView
import com.talrelor.consulting.v2.view.form.RNGFormView
import com.talrelor.consulting.v2.view.form.SCABIFormView
import com.talrelor.consulting.v2.view.form.YNBIFormView
import com.talrelor.consulting.v2.view.form.core.FormView
import com.xw.repo.BubbleSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J10 for the by-item, range and rank types of survey 101 (seq 7..11, 15..17), started and saved as a user does. */
@RunWith(RobolectricTestRunner::class)
class ItemTypesTest {
  /**
   * Picks the single direct child of the form of the given type, then collects every EditText with
   * the id inside it, one per item row and in row order.
   */
  private fun edits(a: SurveyQuestionsActivity, type: Class<out View>, id: Int) =
      SurveyForm.rows<EditText>(SurveyForm.form(a)!!.let { f -> (0 until f.childCount).map(f::getChildAt).single { type.isInstance(it) } }, id)

  /**
   * One DPAD-right key-down moves a bar one step, turning value 0 into 1, as the RNG answer 1
   * shows.
   */
  private fun slide(bar: BubbleSeekBar) = bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))

  /** Drags the row at [from] onto the row at [to] with a finger's touch events. */
  private fun drag(tree: DraggableTreeView, from: Int, to: Int) {
    // The middle of row i in tree pixels; the touches use x = 0.
    val rowY = { i: Int -> tree.getChildAt(i).let { (it.top + it.bottom) / 2f } }
    // Down on the source row, then move and up on the target row, makes one drag; each MotionEvent
    // has downTime and eventTime 0 and no meta state.
    listOf(MotionEvent.ACTION_DOWN to rowY(from), MotionEvent.ACTION_MOVE to rowY(to), MotionEvent.ACTION_UP to rowY(to))
        .forEach { (action, y) -> tree.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0)) }
  }

  /** Fills each type as a user does: typing, ticking, sliding, dragging. */
  private fun fill(a: SurveyQuestionsActivity) {
    // Row 0 gets Yes and row 2 gets No, leaving row 1 empty, which gives "1||0".
    SurveyForm.rows<RadioButton>(SurveyForm.view<YNBIFormView>(a), R.id.radio_yesnobyitems_item_yes)[0].performClick()
    SurveyForm.rows<RadioButton>(SurveyForm.view<YNBIFormView>(a), R.id.radio_yesnobyitems_item_no)[2].performClick()
    // Sets the two NMRBI rows to 1 and 20, giving "1|20".
    edits(a, NMRBIFormView::class.java, R.id.edt_numeric_byitem_item).forEachIndexed { i, e -> e.setText(listOf("1", "20")[i]) }
    // Sets the first three rows to 50, 30 and 20, which sum to 100 and show "Total: 100"; the
    // empty fourth row is stored as 0, giving "50|30|20|0".
    edits(a, NMRBQFormView::class.java, R.id.edt_numeric_nmrbq_byitem_item).take(3).forEachIndexed { i, e -> e.setText(listOf("50", "30", "20")[i]) }
    // Only the second row is set, giving "|75"; on the next line rows 0 and 2 give "7||9".
    edits(a, PERBIFormView::class.java, R.id.edt_perbi_item)[1].setText("75")
    edits(a, SCABIFormView::class.java, R.id.edt_scabi_item).let { it[0].setText("7"); it[2].setText("9") }
    slide(SurveyForm.rows<BubbleSeekBar>(SurveyForm.view<RNGFormView>(a), R.id.seekbar_indicated).single())
    // Only the second of three RNGBI bars moves, giving "|1|".
    slide(SurveyForm.rows<BubbleSeekBar>(SurveyForm.view<RNGBIFormView>(a), R.id.seekbar_indicated_rngbi)[1])
    // Dragging Markets (row 3) to the top gives Markets, Schools, Clinics, Roads, stored as
    // original indices in the new order: "3|0|1|2".
    drag(SurveyForm.rows<DraggableTreeView>(SurveyForm.view<RANKFormView>(a), R.id.edt_drag).single(), 3, 0)
    // the bars were built on the interpreter's thread, so they report through the main looper
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * The RNG answer 1015 is an Int, while every by-item answer is a pipe-separated String.
   */
  private val expected = mapOf("1007" to "1||0", "1008" to "1|20", "1009" to "50|30|20|0", "1010" to "|75",
      "1011" to "7||9", "1015" to 1, "1016" to "|1|", "1017" to "3|0|1|2")

  @Test
  fun eachTypeShowsOneRowPerItemAndAnswersInItsFormat() {
    SurveyForm.load()
    val a = SurveyForm.open().get()
    // One row per item: three YNBI rows, four NMRBQ rows and three RNGBI bars.
    assertEquals(3, SurveyForm.rows<View>(SurveyForm.view<YNBIFormView>(a), R.id.radio_yesnobyitems_item).size)
    assertEquals(4, SurveyForm.rows<View>(SurveyForm.view<NMRBQFormView>(a), R.id.edt_numeric_nmrbq_byitem_item).size)
    assertEquals(3, SurveyForm.rows<View>(SurveyForm.view<RNGBIFormView>(a), R.id.seekbar_indicated_rngbi).size)
    assertEquals(listOf("Schools", "Clinics", "Roads", "Markets"),
        SurveyForm.rows<DraggableTreeView>(SurveyForm.view<RANKFormView>(a), R.id.edt_drag).single().let { d -> (0 until d.childCount).map { (d.getChildAt(it) as TextView).text.toString() } })
    fill(a)
    // The filter limits the comparison to these types, since the data holds every question of the
    // survey.
    assertEquals(expected, SurveyForm.data(a).filterKeys { it in expected })
    assertEquals("value: 1", SurveyForm.view<RNGFormView>(a).findViewById<TextView>(R.id.text_value).text.toString())
    // Any grouping dots are stripped before the total is compared.
    assertEquals("Total: 100", SurveyForm.view<NMRBQFormView>(a).findViewById<TextView>(R.id.txt_accumulation_value).text.toString().replace(".", ""))
  }

  @Test
  fun draftFillsEveryTypeBack() {
    SurveyForm.load()
    val screen = SurveyForm.open()
    fill(screen.get())
    // Goes back, confirms the draft and destroys the screen, so the reopened draft must rebuild
    // everything from the store.
    SurveyForm.saveDraft(screen)
    val draft = SurveyForm.open(draft = true).get()
    assertEquals(expected, SurveyForm.data(draft).filterKeys { it in expected })
    assertEquals("value: 1", SurveyForm.view<RNGFormView>(draft).findViewById<TextView>(R.id.text_value).text.toString())
    // The reopened rank keeps the dragged order, not the item order of the question.
    assertEquals(listOf("Markets", "Schools", "Clinics", "Roads"),
        SurveyForm.rows<DraggableTreeView>(SurveyForm.view<RANKFormView>(draft), R.id.edt_drag).single().let { d -> (0 until d.childCount).map { (d.getChildAt(it) as TextView).text.toString() } })
    // a stored answer with fewer parts than rows leaves the other rows empty
    SurveyForm.form(draft)!!.autoFillKecakViewData(hashMapOf("1008" to "5", "1010" to "", "1011" to "7"))
    // Missing parts become empty slots: "5" over two rows is "5|", "" over two is "|", and "7"
    // over three is "7||".
    assertEquals(listOf("5|", "|", "7||"), listOf("1008", "1010", "1011").map { SurveyForm.data(draft)[it] })
  }

  @Test
  fun rowBoundsAndTotalBoundsDecideValidity() {
    // Bounds are per row, separated by pipes: row 0 allows 2 to 10 and row 1 allows 0 to 20.
    SurveyForm.load(mapOf(1008 to mapOf("minimal_value" to "2|0", "maximal_value" to "10|20")))
    val a = SurveyForm.open().get()
    val nmrbi = SurveyForm.view<NMRBIFormView>(a)
    val rows = edits(a, NMRBIFormView::class.java, R.id.edt_numeric_byitem_item)
    val layouts = SurveyForm.rows<TextInputLayout>(nmrbi, R.id.layout_numeric_byitem_item)
    rows[0].setText("15")
    // 15 exceeds row 0's maximum of 10.
    assertEquals("nilai min: 2 dan nilai max: 10", layouts[0].error.toString())
    rows[1].setText("15")
    // The same 15 fits row 1's range, so that row has no error.
    assertEquals(null, layouts[1].error)
    // one row inside its own bounds is enough
    assertTrue(nmrbi.onValidateKecakView())
    rows[1].setText("21")
    // With 21 in row 1, neither row is inside its bounds, so the view fails.
    assertFalse(nmrbi.onValidateKecakView())

    val nmrbq = SurveyForm.view<NMRBQFormView>(a)
    val parts = edits(a, NMRBQFormView::class.java, R.id.edt_numeric_nmrbq_byitem_item)
    parts[0].setText("60"); parts[1].setText("30")
    // 60 + 30 = 90 fails and shows the error text, 100 passes, and 101 fails once the fourth row
    // adds 1.
    assertFalse(nmrbq.onValidateKecakView())
    assertEquals(View.VISIBLE, nmrbq.findViewById<View>(R.id.txt_error_nmrbq).visibility)
    parts[2].setText("10")
    assertTrue(nmrbq.onValidateKecakView())
    parts[3].setText("1")
    assertFalse(nmrbq.onValidateKecakView())
    // the by-item text types need one filled row
    assertFalse(SurveyForm.view<PERBIFormView>(a).onValidateKecakView())
    assertFalse(SurveyForm.view<SCABIFormView>(a).onValidateKecakView())
    assertFalse(SurveyForm.view<YNBIFormView>(a).onValidateKecakView())
    assertFalse(SurveyForm.view<RNGBIFormView>(a).onValidateKecakView())
  }

  @Test
  fun conditionsFollowEachRowAndTheRank() {
    // YNBI row i names "target if yes,target if no"; NMRBI shows seq 20 once any row is filled; RANK shows seq 21
    SurveyForm.load(mapOf(1007 to mapOf("condition" to "8,9|9,8|8,9"), 1008 to mapOf("condition" to "20"),
        1017 to mapOf("condition" to "21")))
    val a = SurveyForm.open().get()
    // Finds the direct form child whose property has the given seqNo and returns its visibility.
    fun seq(n: Int) = SurveyForm.form(a)!!.let { f -> (0 until f.childCount).map(f::getChildAt) }
        .filterIsInstance<FormView<*>>().single { it.property.seqNo == n }.visibility
    // Targets 8 and 9 start hidden, while RANK's target, seq 21, is visible before any drag.
    assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(seq(8), seq(9), seq(21)))
    val ynbi = SurveyForm.view<YNBIFormView>(a)
    SurveyForm.rows<RadioButton>(ynbi, R.id.radio_yesnobyitems_item_yes)[0].performClick()
    // Row 0's Yes shows its yes-target 8 only; row 1's Yes then adds 9.
    assertEquals(listOf(View.VISIBLE, View.GONE), listOf(seq(8), seq(9)))
    SurveyForm.rows<RadioButton>(ynbi, R.id.radio_yesnobyitems_item_yes)[1].performClick()
    assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(seq(8), seq(9)))
    val rows = edits(a, NMRBIFormView::class.java, R.id.edt_numeric_byitem_item)
    rows[1].setText("4")
    // Filling any NMRBI row shows seq 20, and clearing it hides seq 20 again.
    assertEquals(View.VISIBLE, seq(20))
    rows[1].setText("")
    assertEquals(View.GONE, seq(20))
    // a hidden question is left out of the answers
    SurveyForm.rows<RadioButton>(ynbi, R.id.radio_yesnobyitems_item_no)[1].performClick()
    assertEquals(View.GONE, seq(9))
    assertFalse(SurveyForm.data(a).containsKey("1009"))
  }
}
