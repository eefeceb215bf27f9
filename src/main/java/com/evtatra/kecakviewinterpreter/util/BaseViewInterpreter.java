/*
 * Base for turning one parsed element of type T into a KecakView tree; it keeps the Context given
 * at construction and a list of ViewProperty builders that subclasses look through when interpret
 * is called.
 */
package com.evtatra.kecakviewinterpreter.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import java.util.List;

import org.json.JSONException;

public abstract class BaseViewInterpreter<T> {
    @NonNull private Context mContext;
    /**
     * Not set by the constructor and stays null until setViewProperties runs, so that call must
     * come before interpret.
     */
    @NonNull private List<ViewProperty> mViewProperties;

    public BaseViewInterpreter(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @NonNull
    public final List<ViewProperty> getViewProperties() {
        return mViewProperties;
    }

    public final void setViewProperties(@NonNull List<ViewProperty> viewProperties) {
        mViewProperties = viewProperties;
    }

    @Nullable public abstract KecakView interpret(@Nullable T element) throws JSONException;
}
