/*
 * Shows a dropdown question whose options come from the property's entity split on "|", and stores
 * the answer as the position of the selected option. The property's condition is also split on "|"
 * and lines up with the options by position, naming a target id for each one. When a selection is
 * made, notifyForm builds one flag per target and passes each to notifyFormView. A target is true
 * if any option mapped to it is selected. Autofill takes the stored position back as a decimal
 * string.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.DLProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import valrerix.present.easierspinner.EasierSpinnerCore

import kotlinx.android.synthetic.main.form_element_dropdown_list.view.*

class DLFormView(context: Context, property: DLProperty, isPropertyBlank: Boolean) : FormView<DLProperty>(context, property, isPropertyBlank) {

    // Options in entity order; stored answers are positions in this list.
    private var listItemSpinner: List<String>? = null

    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.form_element_dropdown_list, this)
    }

    private fun initProperty() {
        txt_questions_dropdown_list.text = property.question
        // entity must be non-null; for example, "Yes|No" gives options 0 "Yes" and 1 "No".
        listItemSpinner = property.entity!!.split("|")
        spinner_dropdown_list.setData(listItemSpinner)
        spinner_dropdown_list.setTextInputPlaceholderText(resources.getString(R.string.label_hint_select_answer))
        spinner_dropdown_list.setOnItemSelectedListener(object : EasierSpinnerCore.OnItemSelectedListener<String> {
            override fun onItemSelected(v: View?, pos: Int, item: String?) {
                if (item != null) {
                    notifyForm()
                }
            }
        })
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if(visibility == View.GONE){
            return null
        }
        // With nothing selected, no answer is sent for this question.
        if (spinner_dropdown_list.selectedItem == null) {
            return null
        }
        val selectedItemSpinner = spinner_dropdown_list.selectedItem.toString()
        // The last option whose text equals the selection wins; if none matches, 0 is sent.
        var selectedIndex = 0
        listItemSpinner?.forEachIndexed { index, element ->
            if (selectedItemSpinner == element) selectedIndex = index
        }
        return Pair("${property.idQuestion}", selectedIndex)
    }

    override fun onValidateKecakView(): Boolean {
        if(visibility == View.GONE){
            return true
        }
        return if (spinner_dropdown_list.selectedItem.isNullOrEmpty()) {
            spinner_dropdown_list.setTextInputErrorText(resources.getString(R.string.label_error_kosong))
            false
        } else {
            true
        }
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // data must parse as an integer, otherwise toInt throws; a value outside 0 until size
            // selects nothing.
            for (i in 0 until listItemSpinner!!.size) {
                if (data.toInt() == i) {
                    spinner_dropdown_list.setSelectedItem(i)
                }
            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return DLFormView(context = context, property = property as DLProperty, isPropertyBlank = false)
    }

    override fun notifyForm() {
        try {
            val condition = property.condition
            if (!condition.isNullOrEmpty()) {
                val notifier = hashMapOf<String, Boolean>()// properties id target
                // For example, entity "A|B|C" with condition "q2|q3|q2" maps A and C to q2 and B
                // to q3.
                val conList = condition.split("|")
                // A count mismatch throws, the catch below only prints it, and no target is
                // notified.
                if (conList.size != listItemSpinner!!.size) {
                    throw IllegalStateException(resources.getString(R.string.label_listview_condition_different_size))
                }
                listItemSpinner!!.forEachIndexed { index, item ->
                    if (spinner_dropdown_list != null && spinner_dropdown_list.selectedItem != null && listItemSpinner != null) {
                        if (spinner_dropdown_list.selectedItem.toString() == listItemSpinner!!.get(index)) {
                            // With C selected in that example, q2 is set false by A and then true
                            // by C, and q3 stays false.
                            addItemToNotifier(notifier, conList[index], true)
                        } else {
                            addItemToNotifier(notifier, conList[index], false)
                        }
                    }
                }
                notifier.forEach {
                    notifyFormView(it.key, it.value)
                }
            }

        } catch (e: Exception) {
            // Any failure here, including the mismatch above, is printed and swallowed.
            Common.printStackTrace(e)
        }
    }

    // Keeps a true flag once set: a false entry can be replaced, but a true one never changes.
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, value: Boolean) {
        if (notifier.containsKey(condition)) {
            if (notifier.get(condition) == false) {
                notifier.put(condition, value)
            }
        } else {
            notifier.put(condition, value)
        }
    }
}
