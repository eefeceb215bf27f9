/*
 * Shows one numeric question, checks the typed number against the property's minimal and maximal
 * bounds, and reports it keyed by idQuestion. On each edit a watcher re-runs isDataValid and then
 * notifies the views named in the comma-separated property.condition. onValidateKecakView reuses
 * the same check when the form is submitted.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.NMRProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.NumberTextWatcherForThousand
import com.talrelor.consulting.v2.util.NumberTextWatcherForThousand.Companion.trimDotOfString
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import kotlinx.android.synthetic.main.formelement_numeric.view.*

class NMRFormView(context: Context, property: NMRProperty, isPropertyBlank: Boolean) :
    FormView<NMRProperty>(context, property, isPropertyBlank) {

    // Blank properties get no layout or listeners, so the other methods assume isPropertyBlank was
    // false.
    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_numeric, this)
    }

    private fun initProperty() {
        txt_questions_number.text = property.question
        txt_nmr_seq_no.text = property.seqNo.toString()
        edt_numeric.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(txt_nmr_seq_no.text.toString() == property.seqNo.toString()){
                    // Both bounds must be non-null here; the !! throws outside isDataValid's try
                    // block.
                    val minimal = property.minimalValue!!
                    val max = property.maximalValue!!
                    isDataValid(minimal, max, trimDotOfString(s.toString()))
                }
                // Runs after every edit, whether or not the value passed the check.
                notifyForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edt_numeric.addTextChangedListener(NumberTextWatcherForThousand(edt_numeric))
    }

    // Accepted values clear the layout error and return true. Example: min "1", max "100", value
    // "150" shows "nilai min: 1 dan nilai max: 100" and returns false.
    private fun isDataValid(min: String, max: String, value: String): Boolean {
        var status = false
        try {
            if(value.isNotEmpty()){
                // A blank bound disables range checking, so any non-empty value passes.
                if(min.isEmpty() || max.isEmpty()){
                    layout_numeric.isErrorEnabled = false
                    status = true
                }
                else{
                    val minValue = min.toInt()
                    val maxValue = max.toInt()
                    if(value.toLong() >= minValue && value.toLong() <= maxValue){
                        layout_numeric.isErrorEnabled = false
                        status = true
                    }
                    else{
                        layout_numeric.error = "nilai min: $minValue dan nilai max: $maxValue"
                    }
                }
            }
            else{
                // An empty field is invalid even when no bounds are set.
                layout_numeric.error = resources.getString(R.string.label_tidak_valid)
            }
        } catch (e:Exception) {
            Common.printStackTrace(e)
            // Values that cannot be parsed are not reported as invalid
            status = true
        }

        return status
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if(visibility == View.GONE) return null
        val id = property.idQuestion.toString()
        val data = edt_numeric.text.toString()

        // Hidden fields send nothing; otherwise the trimmed text is sent even if it failed the
        // bounds check.
        return Pair(id, trimDotOfString(data))
    }

    override fun onValidateKecakView(): Boolean {
        if(visibility == View.GONE) return true
        // Checked only while the sequence label matches this property's seqNo; otherwise the field
        // counts as valid.
        if(txt_nmr_seq_no.text.toString() == property.seqNo.toString()){
            val minimal = property.minimalValue!!
            val max = property.maximalValue!!
            val data = edt_numeric.text.toString()
            val dataResult = isDataValid(minimal, max, trimDotOfString(data))
            if(!dataResult) {
                edt_numeric.error = resources.getString(R.string.label_tidak_valid)
                return false
            }
        }

        return true
    }

    // Non-String data is ignored; setText fires the watchers, so filled values are validated and
    // dependents notified as if typed.
    override fun onAutoFillKecakViewData(data: Any?) {
        if(data is String) {
            edt_numeric.setText(data)
        }
    }

    // A Property that is not an NMRProperty throws ClassCastException at the cast.
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return NMRFormView(context, property as NMRProperty, isPropertyBlank = false)
    }

    // Any non-empty text counts as filled, whether in bounds or not.
    override fun notifyForm() {
        if(edt_numeric.text.toString().isNotEmpty()){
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
