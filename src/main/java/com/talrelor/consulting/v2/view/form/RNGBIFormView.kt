/*
 * Renders a multi-row rating question: the question text goes in one label, and each "|"-separated
 * segment of property.entity becomes a row with its own label, seek bar and value text. A row's
 * value text is set only when its seek bar is released or by autofill. That text is what data
 * export, validation and condition notification all read. Rows are kept in two lists in the same
 * order, so index i means the same row in every method.
 */
package com.talrelor.consulting.v2.view.form

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.CheckScroll
import com.talrelor.consulting.v2.model.view.RNGBIProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import com.xw.repo.BubbleSeekBar
import com.xw.repo.BubbleSeekBar.OnProgressChangedListenerAdapter
import kotlinx.android.synthetic.main.formelement_rngbi.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RNGBIFormView(context: Context, property: RNGBIProperty, isPropertyBlank: Boolean) : FormView<RNGBIProperty>(context, property, isPropertyBlank) {

    /**
     * Rows in entity order; it stays uninitialised when isPropertyBlank is true, so walking it on
     * a blank instance throws UninitializedPropertyAccessException.
     */
    private lateinit var nmrbiList : MutableList<View>
    /**
     * Holds the same rows as nmrbiList in the same order; onGetKecakData reads this list.
     */
    var dataList : ArrayList<View> = ArrayList()

    /**
     * A blank instance inflates nothing and builds no rows; constructView creates the populated
     * ones.
     */
    init {
        if(!isPropertyBlank){
            initView()
            initProperty()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so the CheckScroll subscriber gets no events for a view
        // that is off the window; the detach hook undoes it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        inflate(context, R.layout.formelement_rngbi, this)
        nmrbiList = ArrayList()
    }

    @SuppressLint("SetTextI18n")
    private fun initProperty() {
        findViewById<TextView>(R.id.txt_rngbi_question).text = property.question
        // A null entity gives no rows; an empty one still gives one row with an empty label, since
        // split returns a single empty segment.
        val dataArray: List<String>? = property.entity?.split("|")

        dataArray?.forEach {
            // Inflated without a parent and then added to layout_item_rngbi below.
            val nmrbiItem = KecakView.inflate(context, R.layout.formelement_rngbi_item, null)
            nmrbiItem.findViewById<TextView>(R.id.txt_questions_rngbi_item).text = it
            //setting seekbar
            nmrbiItem.findViewById<BubbleSeekBar>(R.id.seekbar_indicated_rngbi).correctOffsetWhenContainerOnScrolling()
            // Only the release callback is overridden, so the value text changes when the finger
            // lifts, not while dragging.
            nmrbiItem.findViewById<BubbleSeekBar>(R.id.seekbar_indicated_rngbi)?.setOnProgressChangedListener(object:
                OnProgressChangedListenerAdapter() {
                @SuppressLint("SetTextI18n")
                override fun getProgressOnActionUp(
                    bubbleSeekBar: BubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                    nmrbiItem.findViewById<TextView>(R.id.text_value_rngbi).text = "$progress"
                    // Any answered row clears the empty-answer error that onValidateKecakView
                    // shows.
                    txt_error_rngbi.visibility = View.GONE

                    // Called after the new value text is set, because notifyForm reads the value
                    // texts.
                    notifyForm()
                }
            })
            layout_item_rngbi.addView(nmrbiItem)
            nmrbiList.add(nmrbiItem)
            dataList.add(nmrbiItem)
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        // A hidden field contributes no answer at all.
        return if(visibility == View.GONE){
            null
        }else{
            var data = ""
            // Joins the row values with "|" and adds no trailing separator: rows 3, empty, 5 give
            // "3||5", and no rows give an empty string.
            for (i in 0 until dataList.size){
                data += if(i < dataList.size - 1){
                    val extData :  TextView = dataList[i].findViewById(R.id.text_value_rngbi)
                    "${extData.text}|"
                }else{
                    val extData :  TextView = dataList[i].findViewById(R.id.text_value_rngbi)
                    "${extData.text}"
                }
            }


            // Keyed by idQuestion; onAutoFillKecakViewData splits the same "|" layout back into
            // rows.
            Pair("${property.idQuestion}", data)
        }
    }

    override fun onValidateKecakView(): Boolean {
        return if (visibility == View.GONE){
            true
        }else {


            // Passes when at least one row has a value; with no rows any returns false, so the
            // error is shown.
            val isNotBlank =  nmrbiList.any {
                !it.findViewById<TextView>(R.id.text_value_rngbi).text.isNullOrEmpty()
            }

            if(!isNotBlank){
                txt_error_rngbi.visibility = View.VISIBLE
                txt_error_rngbi.text = resources.getString(R.string.label_error_kosong)
                txt_error_rngbi.error = resources.getString(R.string.label_error_kosong)
            }

            isNotBlank
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onAutoFillKecakViewData(data: Any?) {
        try {
            if(data is String){
                Log.e("testtttt ", data)
                // Segments map to rows by index; an empty segment leaves its row unanswered.
                // A short string throws into the catch, leaving later rows unfilled. Extra
                // segments are ignored.
                val array =  data.split("|")
                nmrbiList.forEachIndexed { index, view ->
                    view.findViewById<BubbleSeekBar>(R.id.seekbar_indicated_rngbi).setProgress(array[index].toFloatOrNull() ?: 0f)
                    view.findViewById<TextView>(R.id.text_value_rngbi).text = array[index]
                }
            }
        }catch (e:Exception){
            Common.printStackTrace(e)
        }

    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        // The cast throws ClassCastException for any other Property subtype.
        return RNGBIFormView(context, property as RNGBIProperty, false)
    }

    override fun notifyForm() {
        // Here the whole condition string is one key; unlike RNGFormView, it is not split on
        // commas.
        if(!property.condition.isNullOrEmpty()){
            val itemMap = HashMap<String, Boolean>()

            val condition = property.condition!!
            // Works as an OR over the rows: for values "", "4", "" the key becomes false, then
            // true, and stays true, so notifyFormView(condition, true) is sent once.
            nmrbiList.forEach { view ->
                val valueText = view.findViewById<TextView>(R.id.text_value_rngbi).text.toString()

                if(valueText.isNotEmpty()){
                    addItemToNotifier(itemMap, condition, true)
                }else{
                    addItemToNotifier(itemMap, condition, false)
                }
            }

            itemMap.forEach {
                notifyFormView(it.key, it.value)
            }
        }
    }

    /**
     * Once a key holds true, later calls cannot reset it; false can still be raised to true.
     */
    private fun addItemToNotifier(notifier : HashMap<String, Boolean>, key : String, value : Boolean){
        if(notifier.containsKey(key)){
            if(notifier[key] == false){
                notifier[key] = value
            }
        }else{
            notifier[key] = value
        }
    }

    /**
     * Runs on the main thread because it touches views; each row's seek bar is re-offset whenever
     * the parent reports a scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParentScrollResponse(event: CheckScroll){
        if(nmrbiList.size > 0){
            for (i in 0..(nmrbiList.size - 1)){
                nmrbiList[i].findViewById<BubbleSeekBar>(R.id.seekbar_indicated_rngbi).correctOffsetWhenContainerOnScrolling()
            }
        }
    }
}
