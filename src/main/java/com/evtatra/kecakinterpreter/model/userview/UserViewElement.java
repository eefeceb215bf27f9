/*
 * Builds a tree of user view nodes from JSON. Each node resolves its properties from the prototype
 * list by class name and keeps its setting value as a string. It then recursively parses both its
 * categories and its menus arrays into more nodes of the same type. Categories and menus therefore
 * share one structure and differ only by the key they were read from.
 */
package com.evtatra.kecakinterpreter.model.userview;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserViewElement {

    private String mClassName;

    private Property mProperties;

    /**
     * Read from the JSON key "setting" with optString, so whatever value is there is kept as a
     * string.
     */
    private String mSettings;

    private List<UserViewElement> mCategories;

    private List<UserViewElement> mMenus;

    public UserViewElement() {
    }

    public UserViewElement(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        if(jsonObject != null) {
            mClassName = jsonObject.optString("className");
            JSONObject jsonProperties = jsonObject.optJSONObject("properties");
            if(propertyList != null) {
                for (int i = 0; i < propertyList.size(); i++) {
                    // The first prototype whose element class name equals this node's class name
                    // builds the properties; later matches are ignored.
                    if (mClassName.equals(propertyList.get(i).getElementClassName())) {
                        // The whole list is passed on so the prototype can resolve properties
                        // nested inside its own JSON.
                        mProperties = propertyList.get(i).constructProperty(jsonProperties, propertyList);
                        break;
                    }
                }
            }

            mSettings = jsonObject.optString("setting");

            // arrayMenu is reused for categories and then menus; each key is read fresh, so the
            // absence of one does not affect the other.
            JSONArray arrayMenu = jsonObject.optJSONArray("categories");
            if(arrayMenu != null) {
                mCategories = new ArrayList<>();

                for (int i = 0; i < arrayMenu.length(); i++) {
                    JSONObject menuJsonObject = arrayMenu.getJSONObject(i);

                    // Each category is parsed as a full node, so it can hold its own categories
                    // and menus.
                    UserViewElement element = new UserViewElement(menuJsonObject, propertyList);

                    mCategories.add(element);
                }
            } else {
                // Null when the key is absent, while an empty array yields an empty list.
                mCategories = null;
            }

            arrayMenu = jsonObject.optJSONArray("menus");
            if(arrayMenu != null) {
                mMenus = new ArrayList<>();

                for (int i = 0; i < arrayMenu.length(); i++) {
                    JSONObject menuJsonObject = arrayMenu.getJSONObject(i);

                    UserViewElement element = new UserViewElement(menuJsonObject, propertyList);

                    mMenus.add(element);
                }
            } else {
                mMenus = null;
            }
        }
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public Property getProperties() {
        return mProperties;
    }

    public void setProperties(Property mProperties) {
        this.mProperties = mProperties;
    }

    public String getSettings() {
        return mSettings;
    }

    public void setSettings(String mSettings) {
        this.mSettings = mSettings;
    }

    public List<UserViewElement> getCategories() {
        return mCategories;
    }

    public void setCategories(List<UserViewElement> mCategories) {
        this.mCategories = mCategories;
    }

    public List<UserViewElement> getMenus() {
        return mMenus;
    }

    public void setMenus(List<UserViewElement> mMenus) {
        this.mMenus = mMenus;
    }
}
