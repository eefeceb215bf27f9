/*
 * Parses a JSON string into the root FormElement, which builds the whole nested form with the base
 * class's prototype list.
 */
package com.evtatra.kecakinterpreter.util;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.form.FormElement;

import org.json.JSONException;
import org.json.JSONObject;

public class FormInterpreter extends BaseInterpreter<FormElement> {
    @Nullable
    @Override
    public FormElement interpret(@Nullable String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        return new FormElement(jsonObject, getProperties());
    }
}
