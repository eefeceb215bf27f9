/*
 * Shows one question label with a single text field and hands the field's raw text to the form,
 * keyed by idQuestion. A hidden view supplies no data and always passes validation. Otherwise the
 * field must be non-empty. Every text change calls notifyForm. notifyForm sends each
 * comma-separated name in the condition a flag that is true when the field has text.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.SCAProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class SCAFormView(context: Context, property: SCAProperty, isPropertyBlank: Boolean) :
    FormView<SCAProperty>(context, property, isPropertyBlank) {

    /**
     * When isPropertyBlank is true, no layout is inflated.
     */
    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_scale, this)
    }

    private fun initProperty() {
        findViewById<TextView>(R.id.txt_questions_scale).text = property.question
        // Notifies after every edit, including edits made by setText during auto-fill.
        findViewById<EditText>(R.id.edt_scale).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                notifyForm()
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if (visibility == View.GONE) {
            return null
        }
        // The key is idQuestion turned into a string. The answer is the field's text exactly as
        // typed.
        val idQuestion = "" + property.idQuestion
        val answer = findViewById<EditText>(R.id.edt_scale).text.toString()
        return Pair(idQuestion, answer)
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) {
            return true
        }
        // Unlike a separate error label, the message is set as the field's own error.
        if (findViewById<EditText>(R.id.edt_scale).text == null || findViewById<EditText>(R.id.edt_scale).text!!.isEmpty()) {
            findViewById<EditText>(R.id.edt_scale).error =
                resources.getString(R.string.label_error_kosong)
            return false
        }
        return true
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        // Data that is not a String is ignored, and the field keeps its current text.
        if (data is String) {
            findViewById<EditText>(R.id.edt_scale).setText(data)
        }
    }

    /**
     * Builds a fresh, non-blank instance. The property must be an SCAProperty, or the cast throws.
     */
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return SCAFormView(context, property as SCAProperty, false)
    }

    override fun notifyForm() {
        // Empty text sends false and any text sends true.
        if (findViewById<EditText>(R.id.edt_scale).text.toString().isEmpty()) {
            notifyForm(false)
        } else {
            notifyForm(true)
        }
    }

    private fun notifyForm(visible: Boolean) {
        if (!property.condition.isNullOrEmpty()) {
            // For example, the condition "q5,q7" notifies q5 and q7 with the same flag. Names are
            // not trimmed, so "q5, q7" yields " q7".
            val arrNotifyInfo = property.condition!!.split(",")
            for (i in arrNotifyInfo.indices) {
                notifyFormView(arrNotifyInfo[i], visible)
            }
        }
    }

}
