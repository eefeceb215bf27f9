/*
 * Renders a numbered form question with one numeric field per pipe-separated entry of the property
 * entity, each item showing its own min and max labels taken from the pipe-separated bound
 * strings. Views are built in init only when the property is not blank. Each field gets a watcher
 * that hides the group error, calls notifyForm and range-checks the input, plus a
 * NumberTextWatcherForThousand. onGetKecakData joins the item values back into one pipe string
 * keyed by the question id, and onAutoFillKecakViewData splits such a string to fill the items in
 * the same order.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.NMRBIProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.NumberTextWatcherForThousand
import com.talrelor.consulting.v2.util.NumberTextWatcherForThousand.Companion.trimDotOfString
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class NMRBIFormView(

    context: Context,
    property: NMRBIProperty,
    isPropertyBlank: Boolean

) : FormView<NMRBIProperty>(context, property, isPropertyBlank) {

    /**
     * Per-item bounds split from the property strings, so index i belongs to item i; they stay
     * null when the property value is null.
     */
    var minList: List<String>? = null
    var maxList: List<String>? = null
    /**
     * Item views in entity order; assigned only in initView, so it is set only for a non-blank
     * property.
     */
    private lateinit var nmrbiList: MutableList<View>
    /**
     * Holds the same item views as nmrbiList; onGetKecakData reads from this list.
     */
    var dataList = ArrayList<View>()

    init {

        // A blank property inflates no layout and builds no items.
        if (!isPropertyBlank) {

            initView()
            initProperty()

        }

    }

    private fun initView() {

        inflate(context, R.layout.formelement_nmrbi, this)

        nmrbiList = arrayListOf()

    }

    private fun initProperty() {

        val txtNmrbiQuestion = findViewById<TextView>(R.id.txt_nmrbi_question)
        txtNmrbiQuestion.text = property.question
        val txtNmrbiSeqNo = findViewById<TextView>(R.id.txt_nmrbi_seq_no)
        txtNmrbiSeqNo.text = property.seqNo.toString()

        // For example "0|5" becomes ["0", "5"], giving item 0 the bound 0 and item 1 the bound 5.
        property.minimalValue?.let { this.minList = it.split("|") }
        property.maximalValue?.let { this.maxList = it.split("|") }

        // A null entity builds no items, leaving both view lists empty.
        val itemList = property.entity?.split("|")

        itemList?.forEachIndexed { index: Int, value ->

            val itemView =
                inflate(context, R.layout.formelement_nmrbi_item, null)

            itemView.findViewById<TextView>(R.id.txt_questions_nmrbi_item).text = value

            // Labels are written only when the bound string held at least one pipe; a single value
            // such as "5" leaves the label as the layout defines it.
            if (minList!!.size > 1) {
                itemView.findViewById<TextView>(R.id.txt_nmrbi_min_value).text =
                    minList!![index]
            }

            if (maxList!!.size > 1) {
                itemView.findViewById<TextView>(R.id.txt_nmrbi_max_value).text =
                    maxList!![index]
            }

            itemView.findViewById<TextInputEditText>(R.id.edt_numeric_byitem_item)?.let {

                it.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun afterTextChanged(p0: Editable?) {

                        findViewById<TextView>(R.id.txt_error_nmrbi).visibility = View.GONE

                        notifyForm()

                        if (minList!!.isEmpty() || maxList!!.isEmpty()) return

                        // Bounds are read back from the labels, so the range checked is whatever
                        // the labels show.
                        isDataValid(
                            itemView.findViewById<TextView>(R.id.txt_nmrbi_min_value).text.toString(),
                            itemView.findViewById<TextView>(R.id.txt_nmrbi_max_value).text.toString(),
                            trimDotOfString(p0.toString()),
                            itemView.findViewById(R.id.layout_numeric_byitem_item)
                        )

                    }
                })

            }

            itemView.findViewById<TextInputEditText>(R.id.edt_numeric_byitem_item).addTextChangedListener(
                NumberTextWatcherForThousand(itemView.findViewById(R.id.edt_numeric_byitem_item))
            )

            // Items are added in entity order, the same order the pipe-joined data uses.
            findViewById<LinearLayout>(R.id.layout_nmrbi).addView(itemView)

            nmrbiList.add(itemView)
            dataList.add(itemView)

        }

    }


    /**
     * Empty value sets the not-valid error and returns false; an empty bound clears the error and
     * passes; otherwise the range check is inclusive at both ends. For example min "1", max "10",
     * value "15" sets "nilai min: 1 dan nilai max: 10" and returns false, while "10" passes.
     */
    private fun isDataValid(
        min: String,
        max: String,
        value: String,
        layout_numeric: TextInputLayout
    ): Boolean {

        try {

            if (value.isEmpty())
                layout_numeric.error = resources.getString(R.string.label_tidak_valid)
            else {
                if (min.isEmpty() || max.isEmpty()) {

                    layout_numeric.isErrorEnabled = false
                    return true

                } else {

                    val minInt = min.toInt()
                    val maxInt = max.toInt()
                    val valueLong = value.toLong()

                    return if (valueLong >= minInt && valueLong <= maxInt) {

                        layout_numeric.isErrorEnabled = false
                        true

                    } else {

                        layout_numeric.error = "nilai min: $minInt dan nilai max: $maxInt"
                        false
                    }

                }

            }

            return false

        } catch (ex: Exception) {

            Common.printStackTrace(ex)

        }
        // Values that cannot be parsed are not treated as invalid
        return true
    }

    override fun onAutoFillKecakViewData(data: Any?) {

        // Data of any other type is ignored.
        if (data is String) {

            val dataSplit = data.split("|")

            // Items past the last entry are left empty. Extra entries are
            // ignored. For example, "5|7" fills two items with 5 and 7.
            nmrbiList.forEachIndexed { index, view ->

                view.findViewById<TextInputEditText>(R.id.edt_numeric_byitem_item).setText(
                    dataSplit.getOrElse(index) { "" }
                )

            }

        }

    }

    override fun onGetKecakData(): Pair<String, Any>? {

        // A hidden question contributes no value.
        if (visibility == View.GONE) return null

        var value = ""

        dataList.let {

            // Every item but the last is followed by a pipe. For example fields "a", "" and "b"
            // give "a||b", and no items give "".
            val lastIndex = it.size - 1

            it.forEachIndexed { index, view ->

                if (index < lastIndex) {

                    value = value + trimDotOfString(
                        view.findViewById<TextInputEditText>(
                            R.id.edt_numeric_byitem_item
                        ).text.toString()
                    ) + "|"

                } else {

                    value = value + trimDotOfString(
                        view.findViewById<TextInputEditText>(
                            R.id.edt_numeric_byitem_item
                        ).text.toString()
                    )

                }

            }
        }

        // The key is the question id turned into a string.
        return Pair("" + property.idQuestion, value)

    }

    override fun onValidateKecakView(): Boolean {

        // A hidden question always passes; otherwise checking starts from false.
        var isValid = if (visibility == View.GONE) return true else false

        // Valid as soon as one item holds a valid value
        for (v in nmrbiList) {

            val minValue = v.findViewById<TextView>(R.id.txt_nmrbi_min_value).text.toString()
            val maxValue = v.findViewById<TextView>(R.id.txt_nmrbi_max_value).text.toString()
            val userValue = trimDotOfString(
                v.findViewById<TextInputEditText>(
                    R.id.edt_numeric_byitem_item
                ).text.toString()
            )

            // Each checked item gets its own field error set or cleared; after the first valid
            // item the loop stops, so later items are not rechecked. An empty field counts as
            // invalid here.
            isValid = isDataValid(
                minValue,
                maxValue,
                userValue,
                v.findViewById(R.id.layout_numeric_byitem_item)
            )

            if (isValid) break

        }

        // The group error below the question is shown only when no item passed.
        if (!isValid) {

            findViewById<TextView>(R.id.txt_error_nmrbi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_error_nmrbi).text =
                resources.getString(R.string.label_tidak_valid)
            findViewById<TextView>(R.id.txt_error_nmrbi).error =
                resources.getString(R.string.label_tidak_valid)

        }

        return isValid

    }

    override fun constructView(
        context: Context,
        property: Property
    ): KecakView<*> {

        // Builds a non-blank instance, so its views are inflated.
        return NMRBIFormView(context, property as NMRBIProperty, false)

    }

    override fun notifyForm() {

        // Without a condition nothing is sent to the form.
        if (!property.condition.isNullOrEmpty()) {

            val notifier = HashMap<String, Boolean>()

            // Every item writes under the same condition key, so at most one notification is sent,
            // true when any item has text.
            this.nmrbiList.forEach {

                val text = it.findViewById<TextInputEditText>(
                    R.id.edt_numeric_byitem_item
                ).text.toString()

                if (text.isNotEmpty()) {
                    addItemToNotifier(notifier, property.condition as String, true)
                } else {
                    addItemToNotifier(notifier, property.condition as String, false)
                }

            }

            for (entry in notifier.entries) {

                notifyFormView(entry.key, entry.value)

            }

        }

    }

    /**
     * The first value for a key is stored as given; later values only replace false, so the result
     * is the OR of all values added. For example false, true, false leaves true.
     */
    private fun addItemToNotifier(
        notifier: HashMap<String, Boolean>,
        condition: String,
        value: Boolean
    ) {

        if (notifier.containsKey(condition)) {

            if (notifier[condition] == false) {

                notifier[condition] = value

            }

        } else {

            notifier[condition] = value

        }

    }
}
