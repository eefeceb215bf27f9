/*
 * Builds one question with one text-entry row for each "|"-separated piece of the property's
 * entity text, and passes answers to and from the form as a single "|"-joined string. Each row is
 * kept in both dataList and nmrbiList. Reading answers uses dataList, while validation, auto-fill
 * and notification use nmrbiList. Typing in any row hides the error label and calls notifyForm.
 * notifyForm reports one flag for the whole condition string: true when at least one row has text.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.SCABIProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class SCABIFormView(context: Context, property: SCABIProperty, isPropertyBlank: Boolean) :
    FormView<SCABIProperty>(context, property, isPropertyBlank) {

    /**
     * Every inflated row, in entity order. onGetKecakData reads its answers from this list.
     */
    var dataList: ArrayList<View> = ArrayList()
    /**
     * Holds the same rows as dataList. It is created in initView, so initView must run before
     * initProperty adds rows to it.
     */
    private lateinit var nmrbiList: MutableList<View>

    /**
     * When isPropertyBlank is true, nothing is inflated and no rows are built.
     */
    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_scabi, this)
        nmrbiList = ArrayList()
    }

    private fun initProperty() {
        findViewById<TextView>(R.id.txt_scabi_question).text = property.question
        var list: List<String>? = null
        // A null entity leaves list null, so no rows are built. For example, "A|B|C" gives three
        // rows labelled A, B and C.
        if (property.entity != null) {
            list = property.entity?.split("|")
        }
        list?.forEachIndexed { index, item ->
            val row = inflate(context, R.layout.formelement_scabi_item, null)
            row.findViewById<TextView>(R.id.txt_questions_scabi_item).text = item
            row.findViewById<EditText>(R.id.edt_scabi_item)?.addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Hides the error label that a failed onValidateKecakView call made visible.
                    findViewById<TextView>(R.id.txt_error_scabi).visibility = View.GONE
                    notifyForm()
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            findViewById<LinearLayout>(R.id.layout_scabi).addView(row)
            nmrbiList.add(row)
            dataList.add(row)
        }
    }


    override fun onGetKecakData(): Pair<String, Any>? {
        if (visibility == View.GONE) {
            return null
        }
        // Answers are joined with "|" in item order
        var result = ""
        // resultLen is the index of the last row. Every earlier row gets a trailing "|". For
        // example, answers "1", "" and "3" give "1||3", and no rows give "".
        val resultLen = dataList.size - 1
        for (index in 0 until dataList.size) {
            if (index < resultLen) {
                result += (dataList[index].findViewById<EditText>(R.id.edt_scabi_item)?.text
                    .toString() + "|")
            } else {
                result += dataList[index].findViewById<EditText>(R.id.edt_scabi_item)?.text
                    .toString()
            }
        }
        // The key is idQuestion turned into a string.
        return Pair("" + property.idQuestion, result)
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) {
            return true
        }
        // Validation passes as soon as any one row is non-empty. For example, rows "" and "2"
        // return true.
        var flag = false
        for (i in 0 until nmrbiList.size) {
            if (nmrbiList[i].findViewById<EditText>(R.id.edt_scabi_item)!!.text != null && nmrbiList[i].findViewById<EditText>(
                    R.id.edt_scabi_item
                )!!.text!!.isNotEmpty()
            ) {
                flag = true
                break
            }
        }
        // When no row has text, the same message is set as both the label's text and its error.
        if (!flag) {
            findViewById<TextView>(R.id.txt_error_scabi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_error_scabi).text =
                resources.getString(R.string.label_error_kosong)
            findViewById<TextView>(R.id.txt_error_scabi).error =
                resources.getString(R.string.label_error_kosong)

        }
        return flag
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // Pieces map to rows by index. Rows past the last piece are left empty, and extra
            // pieces are ignored.
            val dataArray = data.split("|")
            // For example, "a|b" on three rows fills "a", "b" and "".
            for (i in 0 until nmrbiList.size) {
                nmrbiList[i].findViewById<EditText>(R.id.edt_scabi_item)!!.setText(dataArray.getOrElse(i) { "" })
            }
        }
    }

    /**
     * Builds a fresh, non-blank instance. The property must be a SCABIProperty, or the cast
     * throws.
     */
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return SCABIFormView(context, property as SCABIProperty, false)
    }

    override fun notifyForm() {
        if (!property.condition.isNullOrEmpty()) {
            val notifyList = HashMap<String, Boolean>()
            // The condition is used whole as one key. It is not split on commas.
            val condition = property.condition!!
            // Every row feeds the same key, so the map ends with one entry. That entry is true if
            // any row has text.
            for (i in 0 until nmrbiList.size) {
                if (nmrbiList[i].findViewById<EditText>(R.id.edt_scabi_item)?.text.toString().isNotEmpty()) {
                    addItemToNotifier(notifyList, condition, true)
                } else {
                    addItemToNotifier(notifyList, condition, false)
                }
            }
            for (item in notifyList.entries) {
                notifyFormView(item.key, item.value)
            }
        }
    }

    private fun addItemToNotifier(
        notifier: HashMap<String, Boolean>,
        condition: String,
        value: Boolean
    ) {
        // Once a key holds true it stays true, and a false value is replaced by the next one. For
        // example, false, true, false ends as true.
        if (notifier.containsKey(condition)) {
            if (!notifier[condition]!!) {
                notifier[condition] = value
            }
        } else {
            notifier[condition] = value
        }
    }


}
