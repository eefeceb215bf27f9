/*
 * Shows one percentage question as a single text field and reports its raw text keyed by
 * idQuestion. Every edit tells each view named in the comma-separated property.condition whether
 * the field is non-empty. Validation only requires it to be non-empty, with no range check.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.PERProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import kotlinx.android.synthetic.main.formelement_per.view.*

class PERFormView(context: Context, property: PERProperty, isPropertyBlank: Boolean) :
    FormView<PERProperty>(context, property, isPropertyBlank) {

    // Blank properties get no layout or watcher, so the other methods assume isPropertyBlank was
    // false.
    init {
        if(!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_per, this)
    }

    private fun initProperty() {
        txt_questions_percentage.text = property.question
        edt_percentage.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                notifyForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if(visibility == View.GONE) return null
        val value = edt_percentage.text.toString()
        val id = property.idQuestion.toString()

        // Text is sent as typed, with no trimming or formatting.
        return Pair(id, value)
    }

    override fun onValidateKecakView(): Boolean {
        // Hidden fields always pass, matching onGetKecakData returning null for them.
        if(visibility == View.GONE) return true
        if(edt_percentage.text.isNullOrEmpty()) {
            edt_percentage.error = resources.getString(R.string.label_error_kosong)
            return false
        }

        return true
    }

    // Non-String data is ignored; setText fires the watcher, so dependents are notified after an
    // autofill.
    override fun onAutoFillKecakViewData(data: Any?) {
        if(data is String) {
            edt_percentage.setText(data)
        }
    }

    // A Property that is not a PERProperty throws ClassCastException at the cast.
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return PERFormView(context, property as PERProperty, isPropertyBlank = false)
    }

    override fun notifyForm() {
        if(edt_percentage.text.toString().isNotEmpty()){
            notifyForm(true)
        }
        else {
            notifyForm(false)
        }
    }

    private fun notifyForm(fill: Boolean) {
        val condition = property.condition
        if(!condition.isNullOrEmpty()) {
            // Entries are not trimmed: "a, b" notifies "a" and " b".
            val conditions = condition.split(",")
            for(cond in conditions) {
                notifyFormView(cond, fill)
            }
        }
    }
}
