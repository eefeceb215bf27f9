/*
 * Hosts the formelement_retaform layout and, through initConditions, hides every field named in
 * the conditions of its direct FormView children. This lets dependent fields start hidden until an
 * answer shows them.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.RetaFormProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class RetaFormView(context: Context, property: RetaFormProperty, isPropertyBlank: Boolean) : FormView<RetaFormProperty>(context, property, isPropertyBlank) {
    init {
        if(!isPropertyBlank){
            initView()
        }
    }

    private fun initView() {
        inflate(context, R.layout.formelement_retaform, this)
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return RetaFormView(context, property as RetaFormProperty, false)
    }

    fun initConditions(){
        if (childCount > 0) {
            // Only direct children are scanned; FormViews nested deeper inside other views are not
            // visited.
            for (i in 0 until childCount){
                val child = getChildAt(i)
                if(child is FormView<*>){
                    if(!child.property.condition.isNullOrEmpty()){
                        // Splits on "|" and then on ",": "a,b|c" sends false for a, b and c
                        // through the child's own notifyFormView.
                        child.property.condition!!.split("|").forEach { item ->
                            item.split(",").forEach {
                                child.notifyFormView(it, false)
                            }
                        }
                    }

                    if(!child.property.additionalCondition.isNullOrEmpty()){
                    }


                }
            }
        }
    }


    override fun notifyForm() {

    }
}
