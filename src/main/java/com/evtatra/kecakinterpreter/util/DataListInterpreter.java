/*
 * Parses a JSON string into a DataListElement using the base class's prototype list.
 */
package com.evtatra.kecakinterpreter.util;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.datalist.DataListElement;

import org.json.JSONException;
import org.json.JSONObject;

public class DataListInterpreter extends BaseInterpreter<DataListElement> {

    @Nullable
    @Override
    public DataListElement interpret(@Nullable String json) throws JSONException {

        // Malformed JSON throws JSONException here, before any model is built.
        JSONObject jsonObject = new JSONObject(json);

        return new DataListElement(jsonObject, getProperties());
    }
}
