/*
 * Shows a question answered by several text rows, one per "|"-separated entry in property.entity.
 * Answers are joined with "|" in row order when read and split the same way when filled back, so
 * row i maps to part i. Validation needs at least one non-empty row. Every edit hides the error
 * label and tells the view named by property.condition whether any row is filled.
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
import com.talrelor.consulting.v2.model.view.PERBIProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import kotlinx.android.synthetic.main.formelement_perbi.view.*

class PERBIFormView(context: Context, property: PERBIProperty, isPropertyBlank: Boolean) :
    FormView<PERBIProperty>(context, property, isPropertyBlank) {

    // Assigned only in initView, so it is read only for non-blank properties; it and dataList
    // receive the same rows in the same order.
    private lateinit var nmrbiList: MutableList<View>
    var dataList = arrayListOf<View>()

    init {
        if(!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_perbi, this)

        nmrbiList = arrayListOf()
    }

    private fun initProperty() {
        txt_perbi_question.text = property.question
        // A null entity yields no rows; "a|b|c" yields three.
        val list = property.entity?.split("|")
        list?.forEach { item ->
            val view = KecakView.inflate(context, R.layout.formelement_perbi_item, null)
            val txt_item: TextView = (view.findViewById(R.id.txt_questions_perbi_item) as TextView)
            txt_item.text = item
            val edt_nmr_item: EditText? = (view.findViewById(R.id.edt_perbi_item)) as EditText?
            edt_nmr_item?.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Any edit hides an earlier empty-form error.
                    txt_error_perbi.visibility = View.GONE
                    notifyForm()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            layout_item_perbi.addView(view)
            nmrbiList.add(view)
            dataList.add(view)
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if(visibility == View.GONE) return null
        // Example: rows "1", "", "3" give "1||3"; with no rows the loop is skipped and "" is sent.
        var data = ""
        val lastItemIndex = dataList.size-1

        for (i in 0 until dataList.size) {
            val row = dataList.get(i)
            val edtItem: EditText = row.findViewById(R.id.edt_perbi_item)
            data += if(i < lastItemIndex) {
                "${edtItem.text}|"
            }else {
                edtItem.text
            }
        }


        val id = property.idQuestion.toString()
        return Pair(id, data)
    }

    override fun onValidateKecakView(): Boolean {
        if(visibility == View.GONE) return true
        // Valid as soon as at least one item is filled in
        var status = false
        nmrbiList.forEach { item ->
            val edt_nmr_item: EditText? = (item.findViewById(R.id.edt_perbi_item)) as EditText?
            if(!edt_nmr_item?.text.isNullOrEmpty()) {
                status = true
                return@forEach
            }
        }

        if(!status) {
            txt_error_perbi.visibility = View.VISIBLE
            txt_error_perbi.text = resources.getString(R.string.label_error_kosong)
            txt_error_perbi.error = resources.getString(R.string.label_error_kosong)
        }
        return status
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if(data is String) {
            // Rows past the end of parts are left empty.
            val parts = data.split("|")
            // Parts beyond the row count are ignored.
            for (i in 0 until nmrbiList.size) {
                val row = nmrbiList.get(i)
                val edtItem: EditText = row.findViewById(R.id.edt_perbi_item)
                // setText fires each row's watcher, so dependents are re-notified once per row.
                edtItem.setText(parts.getOrElse(i) { "" })
            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return PERBIFormView(context, property as PERBIProperty, isPropertyBlank = false)
    }

    // The whole condition string is one key here, not split on commas, so one notifyFormView call
    // is made, with true when any row is filled. Example: rows "" then "5" store false, then
    // overwrite it with true.
    override fun notifyForm() {
        val condition = property.condition
        if(!condition.isNullOrEmpty()) {
            var fill = false
            val notifier: HashMap<String, Boolean> = hashMapOf()
            nmrbiList.forEach { item ->
                val edt_nmr_item: EditText? = (item.findViewById(R.id.edt_perbi_item)) as EditText?
                if(edt_nmr_item?.text.toString().isNotEmpty()) {
                    fill = true
                    addItemToNotifier(notifier, condition, fill)
                }else {
                    fill =  false
                    addItemToNotifier(notifier, condition, fill)
                }
            }

            for(key in notifier.keys) {
                val isFilled = notifier[key]
                // The key comes from keys, so the lookup is never null.
                notifyFormView(key, isFilled!!)
            }
        }
    }

    // ORs fill into the stored value: a false entry can become true, but a true entry is never
    // reset to false.
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, fill: Boolean) {
        if(notifier.containsKey(condition)) {
            if(notifier[condition] == false) {
                notifier[condition] = fill
            }
        }else {
            notifier[condition] = fill
        }
    }
}
