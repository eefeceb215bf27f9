/*
 * Interprets a UserViewElement by passing it, with the Context held by the base class, to
 * renderView; renderView returns null for every element, so interpret yields no view and never
 * reads the view property list.
 */
package com.evtatra.kecakviewinterpreter.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.userview.UserViewElement;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import org.json.JSONException;

public class UserViewViewInterpreter extends BaseViewInterpreter<UserViewElement> {
    public UserViewViewInterpreter(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public KecakView interpret(@Nullable UserViewElement userViewElement) throws JSONException {
        return renderView(getContext(), userViewElement);
    }

    @Nullable
    private KecakView renderView(@NonNull Context context, @Nullable UserViewElement userViewElement) {
        return null;
    }
}
