/*
 * Interprets a DataListElement by passing it, with the Context held by the base class, to
 * renderView; renderView returns null for every element, so interpret yields no view and never
 * reads the view property list.
 */
package com.evtatra.kecakviewinterpreter.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.datalist.DataListElement;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import org.json.JSONException;

public class DataListViewInterpreter extends BaseViewInterpreter<DataListElement> {
    public DataListViewInterpreter(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public KecakView interpret(@Nullable DataListElement dataListElement) throws JSONException {
        return renderView(getContext(), dataListElement);
    }

    @Nullable
    private KecakView renderView(@NonNull Context context, @Nullable DataListElement dataListElement) {
        return null;
    }
}
