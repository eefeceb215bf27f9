/*
 * Parses a JSON string into the root UserViewElement, whose constructor recursively builds all
 * categories and menus with the base class's prototype list.
 */
package com.evtatra.kecakinterpreter.util;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.userview.UserViewElement;

import org.json.JSONException;
import org.json.JSONObject;

public class UserViewInterpreter extends BaseInterpreter<UserViewElement> {

    @Nullable
    @Override
    public UserViewElement interpret(@Nullable String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        return new UserViewElement(jsonObject, getProperties());
    }
}
