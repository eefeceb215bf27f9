/*
 * Shows a submit button whose click posts a GetDataRequest carrying the property's seqNo on the
 * default EventBus. The view is registered with EventBus only while it is attached to a window.
 * During that time, ButtonStatus events enable or disable the button on the main thread.
 * notifyForm does nothing here, so this view never drives other views' visibility.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.widget.Button

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.ButtonStatus
import com.talrelor.consulting.v2.model.eventbus.GetDataRequest
import com.talrelor.consulting.v2.model.view.SUBMITProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SUBMITFormView(context: Context, property: SUBMITProperty, isPropertyBlank: Boolean) :
    FormView<SUBMITProperty>(context, property, isPropertyBlank) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach pairs with unregistering on detach, so ButtonStatus is handled
        // only while the view is on screen.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When isPropertyBlank is true, no layout is inflated and no click listener is set.
     */
    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_submit, this)
    }

    private fun initProperty() {
        findViewById<Button>(R.id.btn_submit_survey).setOnClickListener {
            // When seqNo is null, clicking posts nothing.
            if (property.seqNo != null) {
                EventBus.getDefault().post(GetDataRequest(property.seqNo!!))
            }
        }
    }

    override fun notifyForm() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onButtonStatus(event: ButtonStatus) {
        findViewById<Button>(R.id.btn_submit_survey).isEnabled = event.status
    }

    /**
     * Builds a fresh, non-blank instance. The property must be a SUBMITProperty, or the cast
     * throws.
     */
    override fun constructView(context: Context, property: Property): KecakView<*> {
        return SUBMITFormView(context, property as SUBMITProperty, false)
    }

}
