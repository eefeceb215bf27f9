/*
 * Base for interpreters that turn a JSON string into a model tree, holding the prototype list that
 * element constructors use.
 */
package com.evtatra.kecakinterpreter.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.List;

import org.json.JSONException;

public abstract class BaseInterpreter<T> {

    @Nullable
    public abstract T interpret(@Nullable final String json) throws JSONException;

    @NonNull
    private List<Property> mProperties;

    @NonNull
    public final List<Property> getProperties() {
        return mProperties;
    }

    /**
     * Call before interpret; until then getProperties returns null and no properties are resolved.
     */
    public final void setProperties(@NonNull List<Property> properties) {
        this.mProperties = properties;
    }
}
