/*
 * Builds a form element that asks a phone-number question, collects the typed number and shows or
 * hides dependent form views depending on whether an answer exists. When the property is not
 * blank, the layout is inflated and then wired: the question text is shown, and edits to the
 * number field both re-evaluate conditional targets and pass through a phone-number formatting
 * watcher. Reading, validating and autofilling all look up the same edt_numeric field, so initView
 * must run before initProperty or the casts on the lookups would fail.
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
import com.talrelor.consulting.v2.model.view.PHONEProperty
import com.talrelor.consulting.v2.util.PhoneNumberTextWatcher
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class PHONEFormView
    (context: Context, property: PHONEProperty, isPropertyBlank: Boolean) : FormView<PHONEProperty>(context, property, isPropertyBlank) {

    init {
        // A blank property leaves the view with no inflated layout and no listeners.
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {

        View.inflate(context, R.layout.formelement_phone, this)

    }

    private fun initProperty() {

        val txt = findViewById<View>(R.id.txt_questions_number) as TextView

        txt.text = property.question

        val edit_text = findViewById<View>(R.id.edt_numeric) as EditText
        edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, so dependent views are re-evaluated on each keystroke, not
            // only when the field loses focus.
            override fun afterTextChanged(s: Editable?) {
                notifyForm()
            }
        })

        val editText_phone = findViewById<View>(R.id.edt_numeric) as EditText
        editText_phone.addTextChangedListener(PhoneNumberTextWatcher(findViewById<View>(R.id.edt_numeric) as EditText))


    }

    override fun onGetKecakData(): Pair<String, Any>? {
        // A hidden view contributes nothing to the submitted data.
        if (visibility == View.GONE) return null
        val label = "" + property.idQuestion
        val edit_text = findViewById<View>(R.id.edt_numeric) as EditText
        // The answer is keyed by the question id as a string and passed through trimOfString
        // before it is returned.
        return Pair(label, PhoneNumberTextWatcher.trimOfString(edit_text.text.toString()))
    }

    override fun onValidateKecakView(): Boolean {

        // A GONE view always passes validation, so hidden questions never block the form.
        if(visibility == View.GONE) return true

        val edit_text = findViewById<View>(R.id.edt_numeric) as EditText
        // Empty input sets the error text on the field and fails validation.
        if (edit_text.text == null || edit_text.text?.isEmpty() == true) {
            edit_text.error = resources.getString(R.string.label_error_kosong)
            return false
        }
        return true
    }

    override fun onAutoFillKecakViewData(data: Any?) {

        // Only a non-empty string is applied, and it is run through formatPhoneNumber before being
        // set into the field.
        if(data is String && "" != data) run {

            val edit_text = findViewById<View>(R.id.edt_numeric) as EditText
            edit_text.setText(PhoneNumberTextWatcher.formatPhoneNumber(findViewById<View>(R.id.edt_numeric) as EditText, data))

        }


    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return PHONEFormView(context, property as PHONEProperty, false)
    }

    override fun notifyForm() {
        val edit_text = findViewById<View>(R.id.edt_numeric) as EditText
        val answer = edit_text.text.toString()
        // Empty text counts as unanswered, so the targets get false; any character, for example
        // "0", sends true.
        if (answer.isEmpty()) {
            notifyForm(false)
        } else {
            notifyForm(true)
        }
    }

    private fun notifyForm(visible: Boolean) {
        // condition holds a comma-separated list of target ids, so "q5,q6" notifies q5 and q6
        // separately with the same flag.
        if (!property.condition.isNullOrEmpty()) {
            val list = property.condition?.split(",") ?: listOf()
            for (formView in list) {
                notifyFormView(formView, visible)
            }
        }
    }

}
