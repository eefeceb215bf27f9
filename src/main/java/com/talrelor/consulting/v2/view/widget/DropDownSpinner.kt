/*
 * A String dropdown built on EasierSpinnerCore. In onPrepare it removes the spinner background and
 * installs a DLSpinnerAdapter, and the three text setters then forward hint, placeholder and error
 * text to that adapter.
 */
package com.talrelor.consulting.v2.view.widget

import android.content.Context
import android.util.AttributeSet
import com.talrelor.consulting.v2.adapter.spinner.DLSpinnerAdapter
import valrerix.present.easierspinner.EasierSpinnerCore

class DropDownSpinner : EasierSpinnerCore<String> {

    /**
     * Set only in onPrepare; calling a setter before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DLSpinnerAdapter<String>

    constructor(context: Context) : super(context)
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onPrepare() {
        removeSpinnerBackground()
        initAdapter()
    }

    private fun initAdapter() {
        adapter = DLSpinnerAdapter(context)
        setAdapter(adapter)
    }

    fun setTextInputHintText(hint: String) {
        adapter.textInputHintText = hint
    }

    fun setTextInputPlaceholderText(placeholder: String) {
        adapter.textInputPlaceholderText = placeholder
    }

    fun setTextInputErrorText(error: String){
        adapter.textInputErrorText = error
    }
}
