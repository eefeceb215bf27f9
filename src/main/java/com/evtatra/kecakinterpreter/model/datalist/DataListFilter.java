package com.evtatra.kecakinterpreter.model.datalist;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data list filter: its name and label as raw text, and its "type" object (class name and
 * properties) parsed as a DataListBinder.
 */
public class DataListFilter {

    private String mName;

    private String mLabel;

    private DataListBinder mType;

    public DataListFilter(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        if(jsonObject != null) {
            mName = jsonObject.optString("name");
            mLabel = jsonObject.optString("label");
            mType = new DataListBinder(jsonObject.optJSONObject("type"), propertyList);
        }
    }

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public DataListBinder getType() {
        return mType;
    }
}
