/*
 * Holds one column of a data list, read once from its JSON in the constructor and not changed
 * afterwards; the getters only return what was read. The same property list is handed to both
 * nested binders.
 */
package com.evtatra.kecakinterpreter.model.datalist;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data list column: name, label, sortable and hidden as raw text, and its "action" and "format"
 * objects (class name and properties) each parsed as a DataListBinder.
 */
public class DataListColumn {

    private String mName;

    private String mLabel;

    private String mSortable;

    private String mHidden;

    private DataListBinder mAction;

    private DataListBinder mFormat;

    public DataListColumn(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        // With a null object every field stays null, so callers of the getters must allow for null
        // as well as the empty string.
        if(jsonObject != null) {
            mName = jsonObject.optString("name");
            mLabel = jsonObject.optString("label");
            // optString gives "" for a missing key, so a missing sortable or hidden flag reads as
            // "", not "false".
            mSortable = jsonObject.optString("sortable");
            mHidden = jsonObject.optString("hidden");
            // optJSONObject gives null when the key is missing or is not an object, and that null
            // goes straight to DataListBinder.
            mAction = new DataListBinder(jsonObject.optJSONObject("action"), propertyList);
            mFormat = new DataListBinder(jsonObject.optJSONObject("format"), propertyList);
        }
    }

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getSortable() {
        return mSortable;
    }

    public String getHidden() {
        return mHidden;
    }

    public DataListBinder getAction() {
        return mAction;
    }

    public DataListBinder getFormat() {
        return mFormat;
    }
}
