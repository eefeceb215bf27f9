/*
 * Renders a yes/no choice for each item of property.entity, split on "|", with every item given
 * its own RadioGroup in one stacked layout. Item views are kept twice: dataList in creation order
 * for reading and validating answers, and radioMap keyed by label for autofill and condition
 * handling. Answers travel as a "|"-joined string holding "1", "0" or "" per item; onGetKecakData
 * writes it and onAutoFillKecakViewData reads it back. Any checked change hides the error text and
 * runs notifyForm. notifyForm turns each answered item's pair of targets in property.condition
 * into true/false signals for other forms.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.YNBIProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class YNBIFormView(context: Context, property: YNBIProperty, isPropertyBlank: Boolean)
    : FormView<YNBIProperty>(context, property, isPropertyBlank) {


    /**
     * Insertion order keeps the values in entity order. A repeated label keeps only one entry,
     * which holds the later view at the first label's position, so the map can be shorter than
     * dataList.
     */
    private lateinit var radioMap : LinkedHashMap<String, View>

    var dataList: ArrayList<View> = ArrayList()

    init {
        if(!isPropertyBlank) {
            initView()
            initProperty()
        }
    }
    

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_ynbi, this)
        radioMap = LinkedHashMap()
    }

    private fun initProperty() {
        findViewById<TextView>(R.id.txt_yesnobyitems_question).text = property.question
        val entity = property.entity
        entity?.let {
            // An empty entity still yields one item with an empty label, because split returns one
            // element.
            val split = it.split("|")
            radioMap.clear()
            split.forEach {

                // Each item is inflated without a parent and added below, so every item gets its
                // own copy of the item layout and the ids repeat across items.
                val view = KecakView.inflate(context, R.layout.formelement_ynbi_item, null)
                view.findViewById<TextView>(R.id.txt_yesnobyitems_item_question).text = it
                view.findViewById<RadioGroup>(R.id.radio_yesnobyitems_item).setOnCheckedChangeListener (object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                        findViewById<TextView>(R.id.txt_error_ynbi).visibility = View.GONE
                        notifyForm()
                    }

                })

                findViewById<LinearLayout>(R.id.layout_yesnobyitems).addView(view)
                dataList.add(view)
                radioMap.put(it,view)
            }
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {

        if (visibility == View.GONE) {
            return null
        }

        // Example: three items answered yes, unanswered and no give "1||0", and no items give "".
        var result = StringBuilder()

        var lastIndex = dataList.size - 1

        dataList.forEachIndexed { i, view ->
            var answer = if (view.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_yes).isChecked) {
                1
            } else if (dataList[i].findViewById<RadioButton>(R.id.radio_yesnobyitems_item_no).isChecked) {
                0
            } else { 
                ""
            }

            // The separator goes after every item but the last, so the string always holds one "|"
            // fewer than there are items.
            if (i < lastIndex) {
                result.append("$answer|")
            } else {
               
                result.append("$answer")
            }
        }

        return Pair("${property.idQuestion}", result.toString())
    }


    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) {
            return true
        }

        // The check passes once at least one item is answered; the other items may stay blank.
        val anyChecked: Boolean = dataList.any {
            it.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_yes).isChecked ||
                    it.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_no).isChecked
        }

        return if (!anyChecked) {
            findViewById<TextView>(R.id.txt_error_ynbi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_error_ynbi).text = resources.getString(R.string.label_error_kosong)
            findViewById<TextView>(R.id.txt_error_ynbi).error = resources.getString(R.string.label_error_kosong)
            false
        } else anyChecked
    }

    override fun onAutoFillKecakViewData(data : Any?) {
        if (data is String) {
            val answers = data.split("|")
            val radioList = radioMap.values.toList()

            // Sizes are compared with radioMap, so a saved string with a different number of parts
            // throws before any item is filled.
            if (answers.size != radioList.size) throw(IllegalArgumentException("Sizes are different!"))
            for (i in answers.indices) {
                val view = radioList[i]
                when {
                    // Checking a button fires the group's listener, so each restored answer also
                    // hides the error and reruns notifyForm.
                    answers[i] == "1" -> {
                        view.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_yes).isChecked = true
                    }
                    answers[i] == "0" -> {
                        view.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_no).isChecked = true
                    }
                    else -> {
                        view.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_yes).isChecked = false
                        view.findViewById<RadioButton>(R.id.radio_yesnobyitems_item_no).isChecked = false
                    }
                }
            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
         return YNBIFormView(context, property as YNBIProperty, false)
    }

    override fun notifyForm() {
        val condition = property.condition
        if (!condition.isNullOrEmpty()) {
            // Maps each target id to its signal, collected over all items so that each target is
            // notified once.
            val resultMap: HashMap<String, Boolean> = HashMap()

            // One "targetIfYes,targetIfNo" entry per item, separated by "|"
            val splitCondition = condition.split("|")
            // Each item needs its own condition entry; otherwise the method throws.
            if (splitCondition.size != radioMap.size)
                throw(IllegalStateException("RadioMap and Condition had different size"))

            for (i in 0 until radioMap.size) {
                val entry = radioMap.toList()[i]
                val radioGroup  = entry.second.findViewById<RadioGroup>(R.id.radio_yesnobyitems_item)

                val checkedId = radioGroup.checkedRadioButtonId
                // The yes and no ids are looked up from this view. Every item inflates the same
                // layout, so these ids equal the ids of the buttons in each item's group.
                val isChecked: Boolean? = if (checkedId == findViewById<RadioButton>(R.id.radio_yesnobyitems_item_yes).id) {
                    true
                } else if (checkedId == findViewById<RadioButton>(R.id.radio_yesnobyitems_item_no).id) {
                    false
                }else {
                    null
                }
                
                // Unanswered items add nothing, so their targets get no signal unless another item
                // names them.
                if (isChecked != null) {
                    // The entry needs at least two comma parts: the first target takes true on yes
                    // and false on no, and the second takes the opposite.
                    val splitNotifiedForm = splitCondition[i].split(",")
                    if (isChecked) {
                        addItemToNotifier(resultMap, splitNotifiedForm[0], true)
                        addItemToNotifier(resultMap, splitNotifiedForm[1], false)

                    } else {
                        addItemToNotifier(resultMap, splitNotifiedForm[0], false)
                        addItemToNotifier(resultMap, splitNotifiedForm[1], true)
                    }
                }
            }

            resultMap.forEach {
                notifyFormView(it.key, it.value)
            }
        }
    }

    /**
     * A true value wins over false, so a key that is already true stays true. Example: item 1
     * answered yes on "A,B" gives A true and B false; item 2 answered no on "B,C" then sets B true
     * and C false, so A and B get true and C gets false.
     */
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, value: Boolean) {
        if (notifier.containsKey(condition)) {
            if (notifier[condition] == false) notifier[condition] = value
        } else {
            notifier[condition] = value
        }
    }
}
