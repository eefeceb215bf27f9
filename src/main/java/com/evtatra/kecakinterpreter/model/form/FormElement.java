/*
 * Builds a tree of form elements from JSON. Each node takes its class name, gets its properties
 * from the first prototype whose element class name matches, and recursively builds one child per
 * entry of its elements array. The same prototype list is reused at every depth.
 */
package com.evtatra.kecakinterpreter.model.form;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evtatra.kecakinterpreter.model.Property;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormElement {

    /**
     * These Gson names match the keys the JSON constructor reads, so both paths target the same
     * fields.
     */
    @SerializedName("className")
    private String mClassName;

    @SerializedName("properties")
    private Property mProperties;

    @SerializedName("elements")
    private List<FormElement> mFormElements;

    public FormElement() {
    }

    public FormElement(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        if(jsonObject != null) {
            mClassName = jsonObject.optString("className");
            JSONObject jsonProperties = jsonObject.optJSONObject("properties");
            if(propertyList != null) {
                for (int i = 0; i < propertyList.size(); i++) {
                    // Only the first matching prototype is used; if none matches, or propertyList
                    // is null, mProperties stays null.
                    if (mClassName.equals(propertyList.get(i).getElementClassName())) {
                        mProperties = propertyList.get(i).constructProperty(jsonProperties, propertyList);
                        break;
                    }
                }
            }

            JSONArray arrayFormElements = jsonObject.optJSONArray("elements");
            if(arrayFormElements != null) {
                mFormElements = new ArrayList<>();

                for (int i = 0; i < arrayFormElements.length(); i++) {
                    JSONObject elementJsonObject = arrayFormElements.getJSONObject(i);

                    // Recursion depth follows the nesting of elements arrays in the JSON, and a
                    // non-object entry throws JSONException.
                    FormElement element = new FormElement(elementJsonObject, propertyList);

                    mFormElements.add(element);
                }
            } else {
                // A leaf element has a null list, not an empty one.
                mFormElements = null;
            }


        }
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public Property getProperties() {
        return mProperties;
    }

    public void setProperties(Property mProperties) {
        this.mProperties = mProperties;
    }

    public List<FormElement> getElements() {
        return mFormElements;
    }

    public void setElements(List<FormElement> mFormElements) {
        this.mFormElements = mFormElements;
    }
}
