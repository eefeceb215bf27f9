/*
 * Turns one data list definition into a model. Scalar settings are copied as strings, the binder
 * is built by DataListBinder, and each entry of the actions, rowActions, filters and columns
 * arrays becomes its own action, filter or column object. The same prototype list is handed to
 * every nested constructor so each can look up its own properties by class name. Objects made with
 * the no-argument constructor are filled only through the setters.
 */
package com.evtatra.kecakinterpreter.model.datalist;

import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.Property;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListElement {

    private String mId;

    private String mName;

    private String mDescription;

    private String mButtonPosition;

    private String mCheckboxPosition;

    /**
     * Ordering and paging settings are kept as the raw strings from the JSON; nothing here parses
     * them into numbers or booleans.
     */
    private String mOrder;

    private String mOrderBy;

    private String mPageSize;

    private String mPageSizeSelectorOptions;

    private String mShowPageSizeSelector;

    private String mUseSession;

    /**
     * Set to a binder whenever the constructor receives a JSON object, even when the binder key is
     * missing, in which case the binder's own fields stay null.
     */
    private DataListBinder mBinder;

    /**
     * Each of these lists is null when its JSON array is absent but empty when the array is
     * present and empty, so callers must handle both cases.
     */
    private List<DataListAction> mActions;

    private List<DataListAction> mRowActions;

    private List<DataListFilter> mFilters;

    private List<DataListColumn> mColumns;

    public DataListElement() {
    }

    /**
     * A null JSON object leaves every field null. A null propertyList is passed down unchanged, so
     * the binder and items resolve no properties. A JSONException from a nested constructor or
     * from a non-object array entry aborts the whole parse.
     */
    public DataListElement(@Nullable JSONObject jsonObject, @Nullable List<Property> propertyList) throws JSONException {
        if(jsonObject != null) {
            // optString returns a non-null string even for absent keys, so these fields are never
            // null after parsing a non-null object.
            mId = jsonObject.optString("id");
            mName = jsonObject.optString("name");
            mDescription = jsonObject.optString("description");
            mButtonPosition = jsonObject.optString("buttonPosition");
            mCheckboxPosition = jsonObject.optString("checkboxPosition");
            mOrder = jsonObject.optString("order");
            mOrderBy = jsonObject.optString("orderBy");
            mPageSize = jsonObject.optString("pageSize");
            mPageSizeSelectorOptions = jsonObject.optString("pageSizeSelectorOptions");
            mShowPageSizeSelector = jsonObject.optString("showPageSizeSelector");
            mUseSession = jsonObject.optString("useSession");

            // optJSONObject gives null when the key is missing or holds something other than an
            // object; DataListBinder accepts that null.
            JSONObject jsonBinder = jsonObject.optJSONObject("binder");
            mBinder = new DataListBinder(jsonBinder, propertyList);

            // Actions and row actions are both parsed as DataListAction with the same prototype
            // list; only the array key differs.
            JSONArray actionArrays = jsonObject.optJSONArray("actions");
            if(actionArrays != null) {
                mActions = new ArrayList<>();

                for (int i = 0; i < actionArrays.length(); i++) {
                    // Unlike the opt calls above, getJSONObject throws JSONException when an entry
                    // is not an object.
                    JSONObject actionObject = actionArrays.getJSONObject(i);

                    DataListAction dataListAction = new DataListAction(actionObject, propertyList);

                    mActions.add(dataListAction);
                }
            } else {
                // Null rather than an empty list, so a missing key stays distinguishable from an
                // empty array.
                mActions = null;
            }

            JSONArray rowActionArrays = jsonObject.optJSONArray("rowActions");
            if(rowActionArrays != null) {
                mRowActions = new ArrayList<>();

                for (int i = 0; i < rowActionArrays.length(); i++) {
                    JSONObject rowActionObject = rowActionArrays.getJSONObject(i);

                    DataListAction dataListAction = new DataListAction(rowActionObject, propertyList);

                    mRowActions.add(dataListAction);
                }
            } else {
                mRowActions = null;
            }

            // Filters keep the JSON array order, one DataListFilter per entry.
            JSONArray filterArrays = jsonObject.optJSONArray("filters");
            if(filterArrays != null) {
                mFilters = new ArrayList<>();

                for (int i = 0; i < filterArrays.length(); i++) {
                    JSONObject filterObject = filterArrays.getJSONObject(i);

                    DataListFilter dataListFilter = new DataListFilter(filterObject, propertyList);

                    mFilters.add(dataListFilter);
                }
            } else {
                mFilters = null;
            }

            // Columns are appended in JSON order, so a list index matches the position in the
            // columns array.
            JSONArray columnArrays = jsonObject.optJSONArray("columns");
            if(columnArrays != null) {
                mColumns = new ArrayList<>();

                for (int i = 0; i < columnArrays.length(); i++) {
                    JSONObject columnObject = columnArrays.getJSONObject(i);

                    DataListColumn dataListColumn = new DataListColumn(columnObject, propertyList);

                    mColumns.add(dataListColumn);
                }
            } else {
                mColumns = null;
            }
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getButtonPosition() {
        return mButtonPosition;
    }

    public void setButtonPosition(String mButtonPosition) {
        this.mButtonPosition = mButtonPosition;
    }

    public String getCheckboxPosition() {
        return mCheckboxPosition;
    }

    public void setCheckboxPosition(String mCheckboxPosition) {
        this.mCheckboxPosition = mCheckboxPosition;
    }

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String mOrder) {
        this.mOrder = mOrder;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(String mOrderBy) {
        this.mOrderBy = mOrderBy;
    }

    public String getPageSize() {
        return mPageSize;
    }

    public void setPageSize(String mPageSize) {
        this.mPageSize = mPageSize;
    }

    public String getPageSizeSelectorOptions() {
        return mPageSizeSelectorOptions;
    }

    public void setPageSizeSelectorOptions(String mPageSizeSelectorOptions) {
        this.mPageSizeSelectorOptions = mPageSizeSelectorOptions;
    }

    public String getShowPageSizeSelector() {
        return mShowPageSizeSelector;
    }

    public void setShowPageSizeSelector(String mShowPageSizeSelector) {
        this.mShowPageSizeSelector = mShowPageSizeSelector;
    }

    public String getUseSession() {
        return mUseSession;
    }

    public void setUseSession(String mUseSession) {
        this.mUseSession = mUseSession;
    }

    public DataListBinder getBinder() {
        return mBinder;
    }

    public void setBinder(DataListBinder mBinder) {
        this.mBinder = mBinder;
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by this element.
     */
    public List<DataListAction> getActions() {
        return mActions;
    }

    /**
     * Stores the given list as is; null is allowed and is what the parser uses for a missing
     * array.
     */
    public void setActions(List<DataListAction> mActions) {
        this.mActions = mActions;
    }

    public List<DataListAction> getRowActions() {
        return mRowActions;
    }

    public void setRowActions(List<DataListAction> mRowActions) {
        this.mRowActions = mRowActions;
    }

    public List<DataListFilter> getFilters() {
        return mFilters;
    }

    public void setFilters(List<DataListFilter> mFilters) {
        this.mFilters = mFilters;
    }

    public List<DataListColumn> getColumns() {
        return mColumns;
    }

    public void setColumns(List<DataListColumn> mColumns) {
        this.mColumns = mColumns;
    }
}
