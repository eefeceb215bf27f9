/*
 * Describes a property prototype that element parsers choose by class name and ask to build a
 * properties object from JSON.
 */
package com.evtatra.kecakinterpreter.model;

import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface Property {

    @Nullable
    String getElementClassName();

    @Nullable
    String getPropertyId();

    Property constructProperty(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException;
}
