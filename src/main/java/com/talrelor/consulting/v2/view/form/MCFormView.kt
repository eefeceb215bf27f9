/*
 * Renders a single-choice question whose options come from the property's entity string split on
 * "|", with one RadioButton per option whose view id is its list index. Checking a button stores
 * that index in radioId, which onGetKecakData returns and auto-fill reads back. The condition
 * string is also split on "|" and must have one entry per option. notifyForm turns on the checked
 * option's condition and turns off the others. Validation passes only when a button is checked or
 * the view is hidden.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.RadioButton

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.MCProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import kotlinx.android.synthetic.main.formelement_mc.view.*

class MCFormView : FormView<MCProperty> {
    // Index of the checked option, equal to the RadioButton id; it stays null until the user or
    // auto-fill checks one.
    private var radioId : Int? = null
    private var radioValues = arrayListOf<String>()
    // Kept in option order, so list position, button id and condition position all line up.
    var listRadio = arrayListOf<RadioButton>()

    constructor(
        context: Context,
        property: MCProperty,
        isPropertyBlank: Boolean
    ) : super(context, property, isPropertyBlank) {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_mc, this)
    }

    private fun initProperty() {
        txt_mc_question.text = property.question

        radio_group_mc.setOnCheckedChangeListener { group, checkedId ->
            txt_error_mc.visibility = View.GONE
            radioId = checkedId
            radioValues[radioId!!]
            notifyForm()
        }

        // A null entity leaves the group empty; for example, "Yes|No" gives buttons with ids 0 and
        // 1.
        val radioList = property.entity?.split("|")

        radioList?.let { list ->
            for(i in 0 until list.size){
                val radioButton = RadioButton(context)
                radioButton.setPadding(
                    resources.getDimensionPixelSize(R.dimen.padding_large),
                    resources.getDimensionPixelSize(R.dimen.padding_large),
                    resources.getDimensionPixelSize(R.dimen.padding_large),
                    resources.getDimensionPixelSize(R.dimen.padding_large)
                )
                // Using the index as the id lets checkedId in the listener map straight back to
                // the option and its condition entry.
                radioButton.id = i
                radioButton.text = list[i]
                radio_group_mc.addView(radioButton)
                listRadio.add(radioButton)

                radioValues.add(list[i])
            }
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        // Nothing is sent before an option is chosen or while the view is hidden; otherwise the
        // value is the index as text, such as "1" for the second option.
        if (radioId == null || visibility == GONE){
            return null
        }
        return Pair("${property.idQuestion}", radioId.toString())
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == GONE) {
            return true
        } else {
            var isValid = false
            // The loop stops at the first checked button, and an empty option list leaves isValid
            // false.
            for (radio in listRadio) {
                isValid = radio.isChecked
                if(isValid) break
            }
            if(!isValid){
                txt_error_mc.visibility = View.VISIBLE
                txt_error_mc.text = resources.getString(R.string.label_error_kosong)
                txt_error_mc.error = resources.getString(R.string.label_error_kosong)
            }
            return isValid
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return MCFormView(context, property as MCProperty, false)
    }

    override fun notifyForm() {
        val conditions = property.condition
        if (!conditions.isNullOrEmpty()) {
            val notifier = hashMapOf<String, Boolean>()
            val conditionList = conditions.split("|")
            // Entry i of the condition list belongs to option i, so a size mismatch throws on
            // every selection.
            if(conditionList.size != listRadio.size) throw IllegalStateException(resources.getString(R.string.label_listview_condition_different_size))
            for(i in 0 until listRadio.size){
                val radioButton = listRadio[i]
                if(radioButton.isChecked){
                    // Every option's condition is reported, true when checked and false otherwise,
                    // and addItemToNotifier merges duplicates.
                    addItemToNotifier(notifier, conditionList[i], true)
                }else{
                    addItemToNotifier(notifier, conditionList[i], false)
                }
            }
            notifier.forEach{ notifyFormView(it.key, it.value) }
        }
    }

    // A condition shared by several options stays true once any of them is checked
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, isValid: Boolean) {
        // With conditions "a|a|b" and the second option checked, a is first set false and then
        // turned true, and b is false, so the result is a=true and b=false.
        if (notifier.containsKey(condition)) {
            if (notifier[condition] == false) {
                notifier[condition] = isValid
            }
        } else {
            notifier[condition] = isValid
        }
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // Auto-fill expects the index as a string, so "1" checks listRadio[1]. An out-of-range
            // index checks nothing, and non-numeric text makes toInt throw. Checking a button
            // fires the group listener, which sets radioId and notifies conditions.
            val checkedPointer = data.toInt()
            for(i in 0 until listRadio.size){
                if(checkedPointer == i){
                    listRadio[i].isChecked = true
                }
            }
        }
    }
}
