/*
 * Shows a free-text question and sends the typed text as its answer. Each text change runs
 * notifyForm, which sends true to every comma-separated id in the property's condition when the
 * text is non-empty, and false when it is empty. A hidden (GONE) view sends no answer and always
 * passes validation. When visible, it fails validation and shows an error if the text is empty.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.FTProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import kotlinx.android.synthetic.main.formelement_freetext.view.*

class FTFormView(context: Context, property: FTProperty, isPropertyBlank: Boolean) : FormView<FTProperty>(context, property, isPropertyBlank) {

    init {
        // A blank instance inflates no layout and never touches the synthetic views.
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_freetext, this)
    }

    private fun initProperty() {
        txt_questions_multitext.text = property.question
        edt_freetext.addTextChangedListener(object: TextWatcher {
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
        if(visibility == View.GONE){
            return null
        }
        val idQuestion = "${property.idQuestion}"
        // The text is sent as typed, with no trimming, so whitespace alone counts as an answer.
        val answerContent = edt_freetext.text.toString()
        return Pair(idQuestion, answerContent)
    }

    override fun onValidateKecakView(): Boolean {
        if(visibility == View.GONE){
            return true
        }
        return if (edt_freetext.text == null || edt_freetext.text.isEmpty()) {
            edt_freetext.error = resources.getString(R.string.label_error_kosong)
            false
        } else {
            true
        }
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // setText fires the watcher, so dependent targets update after autofill as well.
            edt_freetext.setText(data)
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        // The cast throws ClassCastException if the property is not an FTProperty.
        return FTFormView(context = context, property = property as FTProperty, isPropertyBlank = false)
    }

    override fun notifyForm() {
        if (edt_freetext.text.toString().isEmpty()){
            notifyForm(false)
        }else{
            notifyForm(true)
        }
    }

    private fun notifyForm(isVisible: Boolean) {
        val condition = property.condition
        if (!condition.isNullOrEmpty()) {
            // Ids are not trimmed, so "q3, q4" sends " q4" with its leading space.
            for (it in condition.split(",")) {
                notifyFormView(it, isVisible)
            }
        }
    }
}
