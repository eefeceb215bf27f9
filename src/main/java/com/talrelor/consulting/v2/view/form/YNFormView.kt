/*
 * A yes/no form question that shows a question with a radio group, reports the answer keyed by the
 * question id and fails validation until one option is chosen. Each change of choice hides the
 * error and maps the selection (yes to 0, no to 1) onto the property's condition string, which
 * tells other form views whether to show or hide. Layout and listener are set up only when the
 * property is not blank, and the view lookups below rely on that inflation.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.YNProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import kotlinx.android.synthetic.main.formelement_yesno.view.*

class YNFormView (context: Context, property: YNProperty, isPropertyBlank:Boolean) : FormView<YNProperty>(context, property, isPropertyBlank) {
    init {
        if (!isPropertyBlank){
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_yesno, this)
    }

    private fun initProperty() {
        txt_yesno_question.text = property.question
        radio_yesno.setOnCheckedChangeListener { _, _ ->
            txt_error_yn.visibility = View.GONE
            notifyForm()
        }
    }

    // Returns null while this view is GONE, so hidden questions submit nothing; otherwise it pairs
    // the question id with "1" for yes, "0" for no, or an empty string when neither is checked.
    override fun onGetKecakData(): Pair<String, Any>? = if (visibility == View.GONE) null else Pair("${property.idQuestion}", when {
        radio_yesno_yes.isChecked -> "1"
        radio_yesno_no.isChecked -> "0"
        else -> ""
    })

    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) return true
        if (radio_yesno_yes.isChecked || radio_yesno_no.isChecked) return true
        txt_error_yn.visibility = View.VISIBLE
        txt_error_yn.error = resources.getString(R.string.label_error_kosong)
        return false
    }

    // Non-string data is ignored. "1" checks yes, "0" checks no, and any other string clears the
    // group. Each of these changes the group's checked state, so the listener from initProperty
    // also runs, hiding the error and notifying dependent views.
    override fun onAutoFillKecakViewData(data: Any?) {
        when (data) {
            is String -> {
                when (data) {
                    "1" -> {
                        radio_yesno_yes.isChecked = true
                    }
                    "0" -> {
                        radio_yesno_no.isChecked = true
                    }
                    else -> {
                        radio_yesno.clearCheck()
                    }
                }

            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return YNFormView(context, property as YNProperty, false)
    }

    override fun notifyForm() {
        // The index picks which "|" group of the condition is shown: yes selects group 0 and no
        // selects group 1, while no selection skips notification.
        val selection : Int? = when(radio_yesno.checkedRadioButtonId){
            radio_yesno_yes.id -> 0
            radio_yesno_no.id -> 1
            else -> null
        }
        notifyForm(selection)
    }

    // The condition holds "|"-separated groups indexed by the selection; each group lists
    // comma-separated targets, which are shown only if their group matches the selection.
    private fun notifyForm(selection : Int?) {
        val condition = property.condition
        if (selection == null || condition.isNullOrEmpty()) return

        val visibilityMap = HashMap<String, Boolean>()
        condition.split("|")
                .forEachIndexed { index, conditionString ->
                    conditionString.split(",")
                            .forEach { questionIdString ->
                                if (visibilityMap.containsKey(questionIdString)){
                                    // Once any group has made a target visible, later groups
                                    // cannot hide it again. For example, condition "5,6|6,7" with
                                    // selection 1 gives 5 false, 6 true and 7 true.
                                    if (visibilityMap[questionIdString] == false){
                                        visibilityMap[questionIdString] = selection == index
                                    }
                                }else{
                                    visibilityMap[questionIdString] = selection == index
                                }
                            }
                }

        // Each target id is sent exactly once with its merged flag, so a target named in several
        // groups gets no conflicting messages.
        visibilityMap.entries.forEach {
            notifyFormView(it.key, it.value)
        }
    }
}
