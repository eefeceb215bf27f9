/*
 * RetaProperty subtype tagged "FT". Parsing is left to the inherited construct, which the JSON
 * constructor calls with its two arguments.
 */
package com.talrelor.consulting.v2.model.view

import com.talrelor.consulting.v2.model.view.core.RetaProperty
import com.evtatra.kecakinterpreter.model.Property
import org.json.JSONObject

class FTProperty : RetaProperty {
    constructor()

    constructor(json: JSONObject?, propertyList: List<Property>?) {
        construct(json, propertyList)
    }

    /**
     * Returns a new FTProperty built from the given JSON and elements, keeping the same subclass.
     */
    override fun constructProperty(json: JSONObject?, elements: MutableList<Property>?): Property {
        return FTProperty(json, elements)
    }

    override fun getPropertyId(): String? {
        return idQuestion.toString()
    }

    override fun getElementClassName(): String? {
        return "FT"
    }
}
