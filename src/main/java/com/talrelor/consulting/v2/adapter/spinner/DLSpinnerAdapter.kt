/*
 * Shows DATA_TYPE items in a spinner: the current value appears in a text-input layout and the
 * choices appear as plain dropdown rows. The base core class gets view holders from the onCreate
 * methods and fills them through the onBind methods. The placeholder and the selection share one
 * layout and one ViewHolder; only the isPlaceholder flag tells them apart. The three text
 * properties are shared state read on every ViewHolder bind, and each setter calls
 * notifyDataSetChanged so visible views rebind with the new value.
 */
package com.talrelor.consulting.v2.adapter.spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talrelor.consulting.v2.R

import valrerix.present.easierspinner.adapter.EasierSpinnerAdapterCore
import valrerix.present.easierspinner.adapter.EasierSpinnerStringAdapter
import valrerix.present.easierspinner.adapter.EasierSpinnerViewHolder

import kotlinx.android.synthetic.main.dl_adapter_spinner_dropdown.view.*
import kotlinx.android.synthetic.main.dl_spinner_adapter.view.*

class DLSpinnerAdapter<DATA_TYPE>(context: Context)
    : EasierSpinnerAdapterCore<DATA_TYPE, DLSpinnerAdapter<DATA_TYPE>.ViewHolder, DLSpinnerAdapter<DATA_TYPE>.ViewHolder, DLSpinnerAdapter<DATA_TYPE>.DropDownViewHolder>(context) {

    // Read only when a view is bound. A null or empty value turns the layout's hint off instead of
    // showing a blank hint.
    var textInputHintText: String? = null
        set(textInputHintText) {
            field = textInputHintText
            notifyDataSetChanged()
        }

    // A null or empty value turns error display off. Any other text is set as the layout's error.
    var textInputErrorText: String? = null
        set(_inputErrorText) {
            field = _inputErrorText
            notifyDataSetChanged()
        }

    // Used only when the placeholder is bound. A null or empty value clears the text field.
    var textInputPlaceholderText: String? = null
        set(_placeholderText) {
            field = _placeholderText
            notifyDataSetChanged()
        }

    // parent is asserted non-null, so a null parent throws before inflation. attachToRoot is false
    // because the spinner adds the returned view itself.
    override fun onCreatePlaceholderViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val inflatedLayout = inflater.inflate(R.layout.dl_spinner_adapter, parent, false)

        return ViewHolder(inflatedLayout)
    }

    override fun onCreateSelectionViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val inflatedLayout = inflater.inflate(R.layout.dl_spinner_adapter, parent, false)

        return ViewHolder(inflatedLayout)
    }

    override fun onCreateDropdownViewHolder(parent: ViewGroup?): DropDownViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val dropDownLayout = inflater.inflate(R.layout.dl_adapter_spinner_dropdown, parent, false)
        return DropDownViewHolder(dropDownLayout)
    }

    override fun onBindPlaceholderViewHolder(holder: ViewHolder?, placeholder: DATA_TYPE) {
        // Passing true sends binding to the placeholder-text branch, so the placeholder item's own
        // value is never written to the field.
        holder!!.bindView(placeholder, true)
    }

    override fun onBindSelectionViewHolder(holder: ViewHolder?, position: Int, data: DATA_TYPE) {
        holder!!.bindView(data, false)
    }

    override fun onBindDropdownViewHolder(holder: DropDownViewHolder?, position: Int, data: DATA_TYPE, isPlaceholder: Boolean) {
        holder!!.bindView(data, isPlaceholder)
    }


    // Declared inner so that bindView can read the adapter's three text properties.
    inner class ViewHolder(itemView: View)
        : EasierSpinnerViewHolder(itemView) {

        init {
            // Tapping the text field opens the spinner's selection list
            itemView.txt_input_dl.setOnClickListener {
                easierSpinner.showSelection()
            }

        }

        fun bindView(data: DATA_TYPE?, isPlaceholder: Boolean) {

            if (textInputHintText.isNullOrEmpty()) {
                itemView.txt_input_layout.isHintEnabled = false
            } else {
                itemView.txt_input_layout.isHintEnabled = true
                itemView.txt_input_layout.hint = textInputHintText
            }
            if (textInputErrorText.isNullOrEmpty()) {
                itemView.txt_input_layout.isErrorEnabled = false
            } else {
                itemView.txt_input_layout.error = textInputErrorText
            }
            // Placeholder rows take their text from textInputPlaceholderText. Other rows derive
            // text from data: a SpinnerText shows spinnerText, a CharSequence is shown as is,
            // anything else goes through toString, and null clears the field. For example, an Int
            // 42 shows "42".
            if (isPlaceholder) {
                if (textInputPlaceholderText.isNullOrEmpty()) {
                    itemView.txt_input_dl.setText(null)
                } else {
                    itemView.txt_input_dl.setText(textInputPlaceholderText)
                }
            } else {
                if (data != null) {
                    if (data is EasierSpinnerStringAdapter.SpinnerText) {
                        itemView.txt_input_dl.setText(data.spinnerText)
                    } else if (data is CharSequence) {
                        itemView.txt_input_dl.setText(data)
                    } else {
                        itemView.txt_input_dl.setText(data.toString())
                    }
                } else {
                    itemView.txt_input_dl.setText(null)
                }
            }
        }
    }


    inner class DropDownViewHolder(itemView: View)
        : EasierSpinnerViewHolder(itemView) {

        /**
         * Derives the label with the same SpinnerText, CharSequence and toString order as
         * ViewHolder.bindView and writes it to the dropdown row. A null item clears the row.
         */
        fun bindView(data: DATA_TYPE?, isPlaceholder: Boolean) {

            if (data != null) {
                if (data is EasierSpinnerStringAdapter.SpinnerText) {
                    itemView.txt_dropdown_dl.text = data.spinnerText
                } else if (data is CharSequence) {
                    itemView.txt_dropdown_dl.text = data
                } else {
                    itemView.txt_dropdown_dl.text = data.toString()
                }
            } else {
                itemView.txt_dropdown_dl.text = null
            }
        }
    }
}
