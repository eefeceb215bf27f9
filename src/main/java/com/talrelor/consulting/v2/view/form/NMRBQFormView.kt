/*
 * Builds a form element that shows one question with a numeric input for each item in the
 * property's pipe-separated entity string, keeps a running sum of those inputs and checks the sum
 * against the property's minimal and maximal values. initProperty inflates one row per item and
 * stores it in both nmrbqList and dataList. A text watcher on each input then recomputes the sum,
 * refreshes the accumulation label, notifies dependent views through notifyForm and revalidates.
 * onAutoFillKecakViewData fills the inputs from a pipe-separated string, and onGetKecakData writes
 * them back in the same order. The rows are built only when the property is not blank.
 */
package com.talrelor.consulting.v2.view.form

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.TextInputEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.NMRBQProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.DelimiterUtil
import com.talrelor.consulting.v2.util.NumberTextWatcherForThousand
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class NMRBQFormView(context: Context, property: NMRBQProperty, isPropertyBlank: Boolean) : FormView<NMRBQProperty>(context, property, isPropertyBlank) {
    /**
     * Assigned only in initView, so it exists only for a view built with a non-blank property;
     * initProperty needs it, which is why init calls initView first.
     */
    private lateinit var nmrbqList: MutableList<View>
    /**
     * Holds the same row views as nmrbqList in the same order; onGetKecakData reads the rows from
     * this list.
     */
    var dataList: ArrayList<View> = ArrayList()
    var minValue: String? = null
    var maxValue: String? = null
    /**
     * Recomputed from scratch over every row on each edit rather than adjusted by the changed
     * amount.
     */
    var accumulationValue: Long = 0


    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_nmrbq, this)
        nmrbqList = ArrayList()


    }

    @SuppressLint("SetTextI18n")
    private fun initProperty() {
        val tvQuestion = findViewById<TextView>(R.id.txt_nmrbq_question)
        tvQuestion.text = property.question
        val tvSeqno = findViewById<TextView>(R.id.txt_nmrbq_seq_no)
        tvSeqno.text = property.seqNo.toString()

        minValue = property.minimalValue
        maxValue = property.maximalValue
        val tvAccValue = findViewById<TextView>(R.id.txt_accumulation_value)
        // Before any edit this shows the raw initial 0, while later updates go through
        // DelimiterUtil.formatCurrency.
        tvAccValue.text = resources.getString(R.string.accumulation_value) + ": " + accumulationValue
        val entity = property.entity
        // Each pipe-separated segment becomes one row, so "A|B|C" gives three rows; a null entity
        // gives no rows at all.
        val arrays = entity?.split("|")
        if (arrays != null) {
            for (item in arrays) {
                val view = KecakView.inflate(context, R.layout.formelement_nmrbq_item, null)
                val txtQuestionNmrbq = view.findViewById<TextView>(R.id.txt_questions_nmrbq_item)
                txtQuestionNmrbq.text = item

                val edtValueNmrbq = view.findViewById(R.id.edt_numeric_nmrbq_byitem_item) as TextInputEditText


                // Registered before the NumberTextWatcherForThousand watcher added below, so on
                // each change this watcher's afterTextChanged runs first.
                edtValueNmrbq.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    @SuppressLint("SetTextI18n")
                    override fun afterTextChanged(s: Editable?) {
                        // The error is hidden first, so it stays visible only if isDataValid below
                        // shows it again.
                        val txtError: TextView = findViewById(R.id.txt_error_nmrbq)
                        txtError.visibility = View.GONE
                        notifyForm()
                        var newAccumulationValue = 0.toLong()
                        for (row in nmrbqList) {
                            if (row.findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text != null && row.findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text!!.isNotEmpty())
                                // The text is passed through trimDotOfString before toLong; blank
                                // or null inputs are skipped and add nothing to the sum.
                                newAccumulationValue = newAccumulationValue + NumberTextWatcherForThousand.trimDotOfString(row.findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.toString()).toLong()
                        }
                        accumulationValue = newAccumulationValue
                        val tvAccValue: TextView = findViewById(R.id.txt_accumulation_value)
                        tvAccValue.text = resources.getString(R.string.accumulation_value) + ": " + DelimiterUtil.formatCurrency(accumulationValue.toString())
                        // A null limit turns into the text "null" here, which does not parse and
                        // so takes the catch path in isDataValid.
                        isDataValid(minValue.toString(), maxValue.toString(), accumulationValue.toString())
                    }
                })


                edtValueNmrbq.addTextChangedListener(NumberTextWatcherForThousand(edtValueNmrbq))

                val layout: LinearLayout = findViewById(R.id.layout_nmrbq)
                layout.addView(view)

                nmrbqList.add(view)
                dataList.add(view)

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun isDataValid(min: String, max: String, value: String): Boolean {
        // Limits that cannot be parsed leave the value counted as valid
        var isValid = true
        try {
            if (value.length != 0) {
                if (min.length == 0 || max.length == 0) {
                    val txtError: TextView = findViewById(R.id.txt_error_nmrbq)
                    txtError.visibility = View.GONE
                    return true
                }
                // The limits are parsed as Int while the sum is a Long; with min "100", max "500"
                // and a sum of 600 the else branch shows the error with both limits.
                val minInt = min.toInt()
                val maxInt = max.toInt()
                val valueLong = value.toLong()
                // Both bounds are inclusive, so a sum equal to min or max counts as valid.
                if (valueLong >= minInt && valueLong <= maxInt) {
                    val txtError: TextView = findViewById(R.id.txt_error_nmrbq)
                    txtError.visibility = View.GONE
                    return true
                } else {
                    isValid = false
                    val txtError: TextView = findViewById(R.id.txt_error_nmrbq)
                    txtError.visibility = View.VISIBLE
                    txtError.text = resources.getString(R.string.label_data_kurang_atau_lebih) + " (min: " + minInt + " & max: " + max + ")"
                    txtError.error = resources.getString(R.string.label_data_kurang_atau_lebih)
                }

            } else {
                val txtError: TextView = findViewById(R.id.txt_error_nmrbq)
                txtError.visibility = View.VISIBLE
                txtError.text = resources.getString(R.string.label_error_kosong)
                txtError.error = resources.getString(R.string.label_error_kosong)
                isValid = false
            }
        } catch (ex: Exception) {
            Common.printStackTrace(ex)
        }

        return isValid
    }

    /**
     * Segments are matched to rows by position, so the first segment fills the first row. A "0"
     * segment is shown as an empty input, which reverses the "0" that onGetKecakData writes for
     * empty inputs.
     */
    override fun onAutoFillKecakViewData(data: Any?) {

        if (data is String) {
            var i = 0
            val db_nmrbq = data.split("|")

            while (i < nmrbqList.size) {
                if(db_nmrbq[i].equals("0",true)){
                    nmrbqList[i].findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).setText("")
                } else{
                    nmrbqList[i].findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).setText(db_nmrbq[i])
                }

                i++
            }
        }
    }

    /**
     * A hidden element returns null and so contributes no answer.
     */
    override fun onGetKecakData(): Pair<String, Any?>? {
        if (visibility == View.GONE) return null
        var stringToSend:String=""
        val ukuranTxtItem= dataList.size
        val ukuranTxtItem2=ukuranTxtItem-1


        // Every row except the last is followed by "|", so the inputs "10", empty and "25" give
        // "10|0|25". This matches the split used in onAutoFillKecakViewData.
        for (index in 0..ukuranTxtItem-1) {
            if (index<ukuranTxtItem2){
                if(dataList.get(index).findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.isNullOrEmpty()){
                    stringToSend+="0"+"|"
                } else {
                    stringToSend+=NumberTextWatcherForThousand.trimDotOfString(dataList.get(index).findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.toString())+"|"
                }
            } else {
                if(dataList.get(index).findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.isNullOrEmpty()){
                    stringToSend+="0"
                } else {
                    stringToSend+=NumberTextWatcherForThousand.trimDotOfString(dataList.get(index).findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.toString())
                }
            }

        }
        // The answer is keyed by the question id as text.
        return Pair("" + property.idQuestion, stringToSend)

    }

    /**
     * A hidden element is always counted as valid, so its limits never block the form.
     */
    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) return true
        return isDataValid(minValue.toString(), maxValue.toString(), accumulationValue.toString())

    }

    /**
     * Creates a fresh instance with isPropertyBlank set to false, so the new view inflates its
     * rows and reads the property.
     */
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return NMRBQFormView(context, property as NMRBQProperty, false)
    }

    override fun notifyForm() {
        // Tell the dependent views whether any item has been filled in
        val condition = property.condition
        if (condition != null) {
            if (condition.length != 0) {
                // Every row is added under the same condition key, so the map holds at most one
                // entry.
                val map = HashMap<String, Boolean>()
                for (row in nmrbqList) {
                    if (row.findViewById<TextInputEditText>(R.id.edt_numeric_nmrbq_byitem_item).text.toString().isNotEmpty()) {
                        addItemToNotifier(map, condition, true)
                    } else {
                        addItemToNotifier(map, condition, false)
                    }
                }

                for ((key, value) in map) {
                    notifyFormView(key, value)
                }

            }
        }
    }

    /**
     * Once a key holds true it keeps it, while a false can still be replaced; the rows empty,
     * filled and empty give false, then true, then true.
     */
    private fun addItemToNotifier(notifier: HashMap<String, Boolean>, condition: String, value: Boolean) {
        if (notifier.containsKey(condition)) {
            if (notifier[condition] == false)
                notifier[condition] = value
        } else {
            notifier[condition] = value
        }
    }

    /**
     * The rows are built only when the property is not blank, and initView has to run before
     * initProperty.
     */
    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }
}
