/*
 * Marks a question as kind "RNGBI". Its fields and JSON parsing come from RetaProperty, and
 * constructProperty returns a new RNGBIProperty filled through construct.
 */
package com.talrelor.consulting.v2.model.view

import com.talrelor.consulting.v2.model.view.core.RetaProperty
import com.evtatra.kecakinterpreter.model.Property
import org.json.JSONObject

class RNGBIProperty(): RetaProperty() {
    override fun constructProperty(json: JSONObject?, propertyList: MutableList<Property>?): Property {
        return RNGBIProperty(json, propertyList)
    }

    constructor(json: JSONObject?, propertyList: MutableList<Property>?): this() {
        construct(json, propertyList)
    }

    override fun getPropertyId(): String? {
        // Kotlin renders a null idQuestion as the text "null".
        return idQuestion.toString()
    }
    override fun getElementClassName(): String? {
        return "RNGBI"
    }
}
