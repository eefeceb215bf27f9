/*
 * RetaProperty subtype tagged "NMRBQ". Parsing runs in the inherited construct, called from the
 * JSON constructor, and the class adds only its tag, id and factory.
 */
package com.talrelor.consulting.v2.model.view

import com.talrelor.consulting.v2.model.view.core.RetaProperty
import com.evtatra.kecakinterpreter.model.Property
import org.json.JSONObject

class NMRBQProperty : RetaProperty {
    constructor()

    constructor(json: JSONObject?, propertyList: List<Property>?) {
        construct(json, propertyList)
    }

    /**
     * Returns a fresh NMRBQProperty built from the given JSON and element list.
     */
    override fun constructProperty(json: JSONObject?, elements: MutableList<Property>?): Property {
        return NMRBQProperty(json, elements)
    }

    override fun getPropertyId(): String? {
        return idQuestion.toString()
    }

    override fun getElementClassName(): String? {
        return "NMRBQ"
    }
}
