package com.evtatra.kecakinterpreter.model.datalist;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data list action or row action: its class name and the properties built by the prototype of
 * that class name, parsed the way DataListBinder parses a binder.
 */
public class DataListAction {

    private String mClassName;

    private Property mProperties;

    public DataListAction(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        DataListBinder binder = new DataListBinder(jsonObject, propertyList);
        mClassName = binder.getClassName();
        mProperties = binder.getProperties();
    }

    public String getClassName() {
        return mClassName;
    }

    public Property getProperties() {
        return mProperties;
    }
}
