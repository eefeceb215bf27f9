/*
 * Checks the easier-spinner widgets under Robolectric. show fills a spinner with two colour names,
 * records every selection in picks as a position and item pair, and attaches the spinner to an
 * activity. inner reaches the library's CustomSpinner to read its adapter and selected row. In
 * both spinners the adapter's position 0 is an empty placeholder, so the first data item is
 * reported at position 1. The StringSpinner test picks from the opened dropdown, while the
 * DropDownSpinner test sets placeholder and error text and selects in code.
 */
package com.talrelor.consulting.v2.libs

import android.app.Activity
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.view.widget.DropDownSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import valrerix.present.easierspinner.EasierSpinnerCore
import valrerix.present.easierspinner.StringSpinner
import valrerix.present.easierspinner.widget.CustomSpinner

/** J26: easier spinners show a placeholder row first and report a pick with its item. */
@RunWith(RobolectricTestRunner::class)
class SpinnerTest {
  /**
   * Applies the app theme to the activity before any spinner is inflated into it.
   */
  private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
  private val picks = ArrayList<kotlin.Pair<Int, String?>>()

  /**
   * Idling the main looper after attaching runs layout and any posted work, so adapters and
   * selected views exist when tests read them.
   */
  private fun <S : EasierSpinnerCore<String>> show(spinner: S): S {
    spinner.setData(listOf("Merah", "Hijau"))
    spinner.setOnItemSelectedListener(EasierSpinnerCore.OnItemSelectedListener { _, position, item -> picks.add(position to item) })
    activity.setContentView(spinner)
    shadowOf(Looper.getMainLooper()).idle()
    return spinner
  }

  private fun inner(spinner: EasierSpinnerCore<*>) = spinner.findViewById<CustomSpinner>(valrerix.present.easierspinner.R.id.easierspinner_spinner)

  /** Opens the dropdown the way a tap does and taps the row at [position]. */
  private fun pickFromDropdown(spinner: EasierSpinnerCore<*>, position: Int) {
    spinner.showSelection()
    shadowOf(Looper.getMainLooper()).idle()
    // Reads the private popup field through reflection, because the list of rows is reachable only
    // through that popup.
    val list = ReflectionHelpers.getField<ListPopupWindow>(inner(spinner), "mPopup").listView!!
    // Clicks the row at the given adapter position. Because of the placeholder, position 2 is the
    // second data item.
    list.performItemClick(list.getChildAt(position), position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun stringSpinnerFromXmlOffersPlaceholderThenItemsAndReportsThePick() {
    val spinner = show(StringSpinner(activity, Robolectric.buildAttributeSet().build()))
    val adapter = inner(spinner).adapter
    // Expects the placeholder row "" first, then the two items in the order given to setData.
    assertEquals(listOf("", "Merah", "Hijau"), (0 until adapter.count).map { (adapter.getDropDownView(it, null, inner(spinner)) as TextView).text.toString() })
    // Nothing is selected while only the placeholder is shown.
    assertNull(spinner.selectedItem)

    pickFromDropdown(spinner, 2)
    assertEquals("Hijau", spinner.selectedItem)
    assertEquals(2 to "Hijau", picks.last())
  }

  @Test
  fun dropDownSpinnerShowsPlaceholderTextErrorAndSelectedItem() {
    val spinner = show(DropDownSpinner(activity))
    spinner.setTextInputPlaceholderText("Pilih jawaban")
    spinner.setTextInputErrorText("Wajib diisi")
    shadowOf(Looper.getMainLooper()).idle()
    val shown = { inner(spinner).selectedView.findViewById<TextView>(R.id.txt_input_dl).text.toString() }
    assertEquals("Pilih jawaban", shown())
    assertEquals("Wajib diisi", inner(spinner).selectedView.findViewById<TextInputLayout>(R.id.txt_input_layout).error.toString())

    // Index 0 of the data is "Merah", but the listener reports position 1 because the placeholder
    // occupies 0.
    spinner.setSelectedItem(0)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("Merah", shown())
    assertEquals(1 to "Merah", picks.last())

    // Tapping the text field opens the list of answers.
    inner(spinner).selectedView.findViewById<TextView>(R.id.txt_input_dl).performClick()
    assertTrue(inner(spinner).hasBeenOpened())
  }
}
