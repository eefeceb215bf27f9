/*
 * Multi-select form field: unless the property is blank, it inflates its layout, shows the
 * question and adds one checkbox for each "|"-separated entry in property.entity, in order. A
 * checkbox's position in listCheckbox is its answer value. onGetKecakData writes checked
 * positions, autofill re-checks them and validation needs at least one checked. Every toggle hides
 * the error text and calls notifyForm, which pairs each checkbox with the condition at the same
 * position and notifies each distinct condition once.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.MSProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class MSFormView(
    context: Context,
    property: MSProperty,
    isPropertyBlank: Boolean
) : FormView<MSProperty>(context, property, isPropertyBlank) {
    /**
     * The order matches the entity entries, so an index here is both the stored answer and the
     * position in property.condition.
     */
    private var listCheckbox: ArrayList<CheckBox> = arrayListOf()
    private var checkboxValues: ArrayList<String> = arrayListOf()

    init {
        // For a blank property nothing is inflated and the checkbox list stays empty.
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }
    private fun initView() {
        inflate(context, R.layout.formelement_ms, this)
    }

    private fun initProperty() {
        val txtMsQuestion = findViewById<TextView>(R.id.txt_ms_question)
        txtMsQuestion.text = property.question
        val values = property.entity?.split("|")

        values?.let {

            for( i in values.indices) {

                val checkBox = CheckBox(context)
                val padding = resources.getDimensionPixelSize(R.dimen.padding_large)
                checkBox.setPadding(padding, padding, padding, padding)
                checkBox.id = i
                checkBox.text = values[i]
                // Any change, checking or unchecking, clears a shown error and re-evaluates the
                // dependent fields.
                checkBox.setOnCheckedChangeListener { _, _ ->
                    val txtErrorMS = findViewById<TextView>(R.id.txt_error_ms)
                    txtErrorMS.visibility = View.GONE
                    notifyForm()
                }

                findViewById<LinearLayout>(R.id.layout_ms).addView(checkBox)
                listCheckbox.add(checkBox)
                checkboxValues.add(values[i])

            }
        }

    }

    override fun onGetKecakData(): Pair<String, Any>? {
        // A hidden field gives no answer, and validation treats it as valid.
        if (this.visibility == View.GONE) {
            return null
        }

        // Example: three boxes with the first and third checked gives "0||2", and none checked
        // gives "||".
        var jawabanString = ""
        val intButuhKoma = listCheckbox.size - 1 // jumlah pemisah "|"
        for (i in listCheckbox.indices) {
            val checkBox = listCheckbox[i]
            val jawaban = if (checkBox.isChecked) {
                i.toString()
            } else ""

            // The separator follows every entry but the last, so there are always size - 1 pipes.
            if (i < intButuhKoma) jawabanString += jawaban + "|"
            else {
                jawabanString += jawaban
            }

        }
        return Pair("" + property.idQuestion, jawabanString)
    }

    override fun onValidateKecakView(): Boolean {
        if (this.visibility == View.GONE) {
            return true
        }

        var valid = false

        for (listBox in listCheckbox) {
            if(listBox.isChecked){
                valid = true
                break
            }
        }

        if (!valid) {
            val txtErrorMS = findViewById<TextView>(R.id.txt_error_ms)
            txtErrorMS.visibility = View.VISIBLE
            txtErrorMS.text = resources.getString(R.string.label_error_kosong)
            txtErrorMS.error = resources.getString(R.string.label_error_kosong)
        }

        return valid
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // Example: "0||2" splits into "0", "", "2". Empty pieces are skipped and the others
            // must parse as integers. Boxes are only checked here, never unchecked.
            val values = data.split("|")
            for (autofillValue in values) {
                for (i in listCheckbox.indices) {
                    if (autofillValue.isNotEmpty() && (autofillValue.toInt() == i)) {
                        listCheckbox[i].isChecked = true
                    }
                }
            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        // The property must be an MSProperty, or the cast throws ClassCastException.
        return MSFormView(context, property as MSProperty, false)
    }

    override fun notifyForm() {
        if(property.condition.isNullOrEmpty()) return
        val notifier = hashMapOf<String, Boolean>()
        val allConditions = property.condition!!.split("|")
        // There must be a condition for every checkbox. Any extra conditions are ignored.
        if (allConditions.size < listCheckbox.size) throw IllegalStateException(resources.getString(R.string.label_listview_condition_different_size))

        for (i in listCheckbox.indices) {
            val checkBox = listCheckbox[i]
            if (checkBox.isChecked)
                addItemToNotifier(notifier, allConditions[i], true)
            else
                addItemToNotifier(notifier, allConditions[i], false)
        }

        for (entry in notifier){
            notifyFormView(entry.key, entry.value)
        }
    }

    /**
     * True wins when several checkboxes share a condition. Example: conditions "A|A|B" with only
     * the second box checked give A=true and B=false.
     */
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, value: Boolean) {
        if (notifier.containsKey(condition)) {
            // Visibility langsung visible kalau salah satu TRUE
            if (!notifier[condition]!!) notifier[condition] = value
        } else {
            notifier[condition] = value
        }
    }


}
