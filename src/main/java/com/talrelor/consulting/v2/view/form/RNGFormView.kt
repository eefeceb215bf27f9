/*
 * Renders a single-slider question and keeps the last released slider position in value, which
 * starts at 0. The "value: n" label mirrors value after a release or autofill. Both of those paths
 * then call notifyForm, which shows the fields named in property.condition when value is non-zero
 * and hides them at zero. Export returns value as an Int, and validation never fails.
 */
package com.talrelor.consulting.v2.view.form

import android.annotation.SuppressLint
import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.CheckScroll
import com.talrelor.consulting.v2.model.view.RNGProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import com.xw.repo.BubbleSeekBar
import com.xw.repo.BubbleSeekBar.OnProgressChangedListenerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RNGFormView(context: Context, property: RNGProperty, isPropertyBlank: Boolean) : FormView<RNGProperty>(context, property, isPropertyBlank) {

    /**
     * Shared by export, the condition checks and the label; 0 counts as no answer for notifyForm
     * but is still exported.
     */
    var value : Int = 0

    init {
        if(!isPropertyBlank){
            initView()
            initProperty()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        inflate(context, R.layout.formelement_range, this)
    }

    @SuppressLint("SetTextI18n")
    private fun initProperty() {
        findViewById<TextView>(R.id.txt_questions_range).text = property.question
        findViewById<TextView>(R.id.text_value).text = "value: $value"
        findViewById<BubbleSeekBar>(R.id.seekbar_indicated).correctOffsetWhenContainerOnScrolling()
        findViewById<BubbleSeekBar>(R.id.seekbar_indicated).setOnProgressChangedListener(object:
            OnProgressChangedListenerAdapter() {
            @SuppressLint("SetTextI18n")
            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
                // Fires only when the thumb is released, so value, the label and the dependent
                // fields update once per gesture.
                value = progress
                findViewById<TextView>(R.id.text_value).text = "value: ${value}"
                notifyForm()
            }
        })
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        return if(visibility == View.GONE){
            null
        }else{
            // Unlike RNGBIFormView, the answer here is an Int, not a String.
            Pair("${property.idQuestion}", value)
        }
    }

    override fun onValidateKecakView(): Boolean {
        // Both branches return true, so this field never blocks submission.
        return if (visibility == View.GONE){
            true
        }else {
            true
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onAutoFillKecakViewData(data: Any?) {
        if(data is String){
            // Expects an integer string such as "7"; toInt throws NumberFormatException for
            // anything else, and nothing here catches it.
            value = data.toInt()
            findViewById<TextView>(R.id.text_value).text = "value: ${value}"
            findViewById<BubbleSeekBar>(R.id.seekbar_indicated).setProgress(value.toFloat())
            notifyForm()
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return RNGFormView(context, property as RNGProperty, false)
    }

    override fun notifyForm() {
        // Zero hides the dependent fields; any other value, negatives included, shows them.
        if(value != 0){
            notifyForm(true)
        }else{
            notifyForm(false)
        }
    }

    private fun notifyForm(isVisible : Boolean){
        if(!property.condition.isNullOrEmpty()){
            // Each comma-separated name gets the same flag: "a,b" with value 3 sends
            // notifyFormView("a", true) and notifyFormView("b", true).
            property.condition!!.split(",").forEach {
                notifyFormView(it, isVisible)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParentScrollResponse(event: CheckScroll){
        // Runs on the main thread and realigns the seek bar after the parent scrolls.
        findViewById<BubbleSeekBar>(R.id.seekbar_indicated).correctOffsetWhenContainerOnScrolling()
    }
}
