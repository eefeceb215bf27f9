/*
 * Holds a binder's class name and the properties built for it by the first prototype whose element
 * class name matches that name.
 */
package com.evtatra.kecakinterpreter.model.datalist;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataListBinder {

    private String mClassName;

    private Property mProperties;

    public DataListBinder() {
    }

    /**
     * A null JSON object leaves both fields null.
     */
    public DataListBinder(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        if(jsonObject != null) {
            // optString never returns null, so the equals call below cannot throw even when
            // className is absent.
            mClassName = jsonObject.optString("className");
            JSONObject jsonProperties = jsonObject.optJSONObject("properties");

            if(propertyList != null) {
                for (int i = 0; i < propertyList.size(); i++) {
                    if (mClassName.equals(propertyList.get(i).getElementClassName())) {
                        // If propertyList is null or no prototype matches, mProperties stays null.
                        mProperties = propertyList.get(i).constructProperty(jsonProperties, propertyList);
                        break;
                    }
                }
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
}
