package com.evtatra.kecakviewinterpreter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtatra.kecakinterpreter.model.Property;
import com.evtatra.kecakviewinterpreter.model.KecakViewException;
import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vertical LinearLayout that is also a ViewProperty, with property calls delegated to its
 * PROPERTY. Every tree walk visits only KecakView children of getChildKecakViewParent(). A
 * KecakView nested inside a plain ViewGroup is never reached unless that group is what
 * getChildKecakViewParent returns.
 */
public abstract class KecakView<PROPERTY extends Property> extends LinearLayout implements ViewProperty {
    @NonNull
    private PROPERTY mProperty;
    /**
     * Set only through setTopMostKecakView. Every FromTopMost method dereferences it, so set it
     * first.
     */
    @NonNull private KecakView mTopMostKecakView;
    private boolean isPropertyBlank = false;

    public KecakView(@NonNull Context context, @NonNull PROPERTY property, boolean isPropertyBlank) {
        super(context);

        this.mProperty = property;
        this.isPropertyBlank = isPropertyBlank;

        // Children added by the interpreter stack in insertion order.
        setOrientation(LinearLayout.VERTICAL);
    }

    public boolean isPropertyBlank() {
        return isPropertyBlank;
    }

    @NonNull
    @Override
    public Property constructProperty(@Nullable JSONObject jsonObject, @Nullable List<Property> properties) throws JSONException {
        return mProperty.constructProperty(jsonObject, properties);
    }

    @Override
    @Nullable
    public String getPropertyId() {
        return mProperty.getPropertyId();
    }

    @Override
    @Nullable
    public String getElementClassName() {
        return mProperty.getElementClassName();
    }

    @NonNull
    public PROPERTY getProperty() {
        return mProperty;
    }

    /**
     * Pushes the value down to every reachable KecakView descendant. Views added afterwards do not
     * get it, so call this on the root, with the root itself, once the tree is built.
     */
    public final void setTopMostKecakView(@NonNull KecakView topMostKecakView) {
        mTopMostKecakView = topMostKecakView;

        setChildTopMostKecakView(mTopMostKecakView);
    }

    /**
     * Only set the child of this KecakView's KecakViewParent
     */
    private void setChildTopMostKecakView(@NonNull KecakView kecakView) {
        setChildTopMostKecakView(kecakView, getChildKecakViewParent());
    }

    /**
     * Sets the top-most KecakView on each KecakView child of parent;
     * each child passes it on to its own children.
     */
    private void setChildTopMostKecakView(@NonNull KecakView kecakView, @NonNull ViewGroup parent) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                Logger.log("setChildTopMostKecakView", parent, childKecakView, kecakView.getClass().getSimpleName());

                childKecakView.setTopMostKecakView(kecakView);
            }
        }
    }

    @Nullable
    public final KecakView findKecakViewByPropertyId(@Nullable String propertyId) {
        return findChildKecakViewByPropertyId(propertyId);
    }

    @Nullable
    public final KecakView findKecakViewByPropertyIdFromTopMost(@Nullable String propertyId) {
        return findChildKecakViewByPropertyId(propertyId, mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * Recursive; finds the KecakView inside this KecakView's parent and its KecakView descendants
     *
     * @return KecakView that's has the propertyId if found and null is fallback
     */
    @Nullable
    private KecakView findChildKecakViewByPropertyId(@Nullable String propertyId) {
        return findChildKecakViewByPropertyId(propertyId, getChildKecakViewParent());
    }

    /**
     * Recursive; checks each KecakView child of parent, then searches inside it.
     * Children that are not KecakView are not searched.
     */
    @Nullable
    private KecakView findChildKecakViewByPropertyId(@Nullable String propertyId, @NonNull ViewGroup parent) {
        // A null id matches nothing, not even a view whose id is null.
        if(propertyId == null) return null;

        for(int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                Logger.log("findChildKecakViewByPropertyId", parent, childKecakView, propertyId);

                // Depth-first, checking each child before its descendants. With duplicate ids the
                // earliest in child order wins. The receiving view itself is never compared.
                if(propertyId.equals(childKecakView.getPropertyIdForFindChildKecakView())) {
                    return childKecakView;
                } else {
                    // Goes through the public method, so each child searches its own
                    // getChildKecakViewParent.
                    KecakView foundKecakView = childKecakView.findKecakViewByPropertyId(propertyId);
                    if(foundKecakView != null) return foundKecakView;
                }
            }
        }

        return null;
    }

    /**
     * Overridable id used by findKecakViewByPropertyId.
     *
     * @return getPropertyId() as default value for findChildKecakView
     */
    @Nullable
    public String getPropertyIdForFindChildKecakView() {
        return getPropertyId();
    }

    /**
     * Will return true when any KecakView set its error.
     * Otherwise it will return false;
     */
    public final boolean setKecakErrors(@Nullable HashMap<String, KecakViewException> errors) {
        // True if at least one descendant's onSetKecakError returned true. A view with no
        // KecakView descendants gives false, and the receiver's own hook is not called.
        return setKecakErrorsUsingList(errors).contains(true);
    }

    public final boolean setKecakErrorsFromTopMost(@Nullable HashMap<String, KecakViewException> errors) {
        return setKecakErrorsFromTopMostUsingList(errors).contains(true);
    }

    @NonNull
    private List<Boolean> setKecakErrorsUsingList(@Nullable HashMap<String, KecakViewException> errors) {
        return setChildKecakErrorsUsingList(errors);
    }

    @NonNull
    private List<Boolean> setKecakErrorsFromTopMostUsingList(@Nullable HashMap<String, KecakViewException> errors) {
        return setChildKecakErrorsUsingList(errors, mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * recursive
     */
    @NonNull
    private List<Boolean> setChildKecakErrorsUsingList(@Nullable HashMap<String, KecakViewException> errors) {
        return setChildKecakErrorsUsingList(errors, getChildKecakViewParent());
    }

    @NonNull
    private List<Boolean> setChildKecakErrorsUsingList(@Nullable HashMap<String, KecakViewException> errors, @NonNull ViewGroup parent) {
        List<Boolean> results = new ArrayList<>();
        KecakViewException kecakViewException = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                // The exception is reassigned for every child, so a missing key yields null rather
                // than the previous child's error. With a null map every child receives null.
                if(errors != null) {
                    kecakViewException = errors.get(childKecakView.getPropertyIdForKecakError());
                }

                Logger.log("setChildKecakErrorsUsingList", parent, childKecakView);

                // Every descendant is called, even with null, so a view can clear an earlier
                // error. There is no short-circuit.
                results.add(childKecakView.onSetKecakError(kecakViewException));
                results.addAll(childKecakView.setKecakErrorsUsingList(errors));
            }
        }

        return results;
    }

    /**
     * Overridable key used to look up this KecakView's error.
     *
     * @return getPropertyId() as default value
     */
    @Nullable
    public String getPropertyIdForKecakError() {
        return getPropertyId();
    }

    /**
     * When it callback, it's a one direction of communication; KecakView callback everything on it's inside.
     * So if you have outer KecakView and there is inner KecakView, and if that inner KecakView send notification
     * to the outer KecakView, it will be IGNORED for the sake of "one direction communication" and design simplification.
     *
     * It's done by letting KecakView to override "onNotifyKecakView" and no notifyKecakView
     * to be the one which listen to notify. So the inner KecakView won't call outer KecakView's
     * "notifyKecakView" method, but outer KecakView that override "onNotifyKecakView" will.
     */
    public final void notifyKecakView(@Nullable String property, @Nullable Object data) {
        // Each child's onNotifyKecakView runs before its descendants'. The receiver's own hook is
        // not called.
        notifyChildKecakView(property, data);
    }

    /**
     * Recursive; notifies the KecakViews inside the top most KecakView's parent
     */
    public final void notifyKecakViewFromTopMost(@Nullable String property, @Nullable Object data) {
        notifyChildKecakView(property, data, mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * Recursive; notifies the KecakViews inside this KecakView's parent, as described
     * in notifyKecakView method.
     */
    private void notifyChildKecakView(@Nullable String property, @Nullable Object data) {
        notifyChildKecakView(property, data, getChildKecakViewParent());
    }

    /**
     * Recursive; notifies each KecakView child of parent and then its descendants
     */
    private void notifyChildKecakView(@Nullable String property, @Nullable Object data, @NonNull ViewGroup parent) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                Logger.log("notifyChildKecakView", parent, childKecakView, property, data);

                childKecakView.onNotifyKecakView(property, data);
                childKecakView.notifyKecakView(property, data);
            }
        }
    }

    /**
     * Will return true only if all KecakViews are valid.
     * Otherwise it will return false.
     */
    public final boolean validateKecakView() {
        // False if any view, including the receiver, reports invalid.
        return !validateKecakViewUsingList().contains(false);
    }

    public final boolean validateKecakViewFromTopMost() {
        return !validateKecakViewFromTopMostUsingList().contains(false);
    }

    /**
     * Recursive; valid for all KecakViews to and inside of this KecakView
     */
    @NonNull
    private List<Boolean> validateKecakViewUsingList() {
        return validateChildKecakViewUsingList();
    }

    /**
     * Recursive; valid for all KecakViews inside the top most KecakView's parent
     */
    @NonNull
    private List<Boolean> validateKecakViewFromTopMostUsingList() {
        return validateChildKecakViewUsingList(mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * Recursive; matching on child inside parent's childrens.
     */
    @NonNull
    private List<Boolean> validateChildKecakViewUsingList() {
        return validateChildKecakViewUsingList(getChildKecakViewParent());
    }

    /**
     * Recursive; validates each KecakView child of parent, then adds this KecakView's own result.
     */
    @NonNull
    private List<Boolean> validateChildKecakViewUsingList(@NonNull ViewGroup parent) {
        List<Boolean> results = new ArrayList<>();

        for (int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                Logger.log("validateChildKecakView", parent, childKecakView);

                // No short-circuit: every view's onValidateKecakView runs even after one fails.
                // Children are validated before the view itself.
                results.addAll(childKecakView.validateKecakViewUsingList());
            }
        }

        // Always this instance's hook, also in the FromTopMost walk. There the top-most view's own
        // hook is not called.
        results.add(onValidateKecakView());

        return results;
    }

    /**
     * Auto-fill KecakView data by matching KecakView's propertyId with the auto-fill data's key.
     */
    public final void autoFillKecakViewData(@Nullable HashMap<String, Object> data) {
        autoFillChildKecakViewData(data);
    }

    /**
     * Recursive; auto-fills the KecakViews inside the top most KecakView's parent
     * with the data that exist correspondingly based on their own propertyId.
     */
    public final void autoFillKecakViewDataFromTopMost(@Nullable HashMap<String, Object> data) {
        autoFillChildKecakViewData(data, mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * Recursive; auto-fills the KecakViews inside this KecakView's parent.
     */
    private void autoFillChildKecakViewData(@Nullable HashMap<String, Object> data) {
        autoFillChildKecakViewData(data, getChildKecakViewParent());
    }

    /**
     * Recursive; matches on child inside KecakViewParent's childrens.
     */
    @SuppressWarnings("unchecked")
    private void autoFillChildKecakViewData(@Nullable HashMap<String, Object> data, @NonNull ViewGroup parent) {
        // Each child receives its value, or null when the map is null or lacks its key.
        Object childKecakViewData = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                if(data != null) {
                    childKecakViewData = data.get(childKecakView.getPropertyIdForAutoFill());
                }

                Logger.log("autoFillChildKecakViewData", parent, childKecakView, childKecakView.getPropertyIdForAutoFill(), childKecakViewData);

                childKecakView.onAutoFillKecakViewData(childKecakViewData);
                // The whole map is passed down, so keys form one flat namespace across all depths.
                childKecakView.autoFillKecakViewData(data);
            }
        }
    }

    /**
     * Overridable key used to look up this KecakView's auto-fill data.
     *
     * @return getPropertyId() as default value for autoFillKecakView
     */
    @Nullable
    public String getPropertyIdForAutoFill() {
        return getPropertyId();
    }

    /**
     * Get current KecakView's data
     *
     * @return data map
     */
    @NonNull
    public final LinkedHashMap<String, Object> getKecakData() {
        return getChildKecakData();
    }

    /**
     * Get current KecakView's top most KecakView's data
     *
     * @return data map
     */
    @NonNull
    public final LinkedHashMap<String, Object> getKecakDataFromTopMost() {
        return getChildKecakData(mTopMostKecakView.getChildKecakViewParent());
    }

    /**
     * Recursive
     */
    @NonNull
    private LinkedHashMap<String, Object> getChildKecakData() {
        return getChildKecakData(getChildKecakViewParent());
    }

    /**
     * Recursive; matching on child inside parent's childrens
     */
    @NonNull
    private LinkedHashMap<String, Object> getChildKecakData(@NonNull ViewGroup parent) {
        LinkedHashMap<String, Object> results = new LinkedHashMap<>();

        for(int i = 0; i < parent.getChildCount(); i++) {
            if(parent.getChildAt(i) instanceof KecakView) {
                KecakView childKecakView = (KecakView) parent.getChildAt(i);

                Logger.log("getChildKecakData", parent, childKecakView);

                // Merged in child order. For a duplicate key the later value wins, but the key
                // keeps its first position.
                results.putAll(childKecakView.getKecakData());
            }
        }

        Pair<String, Object> onGetKecakData = onGetKecakData();
        if(onGetKecakData != null) results.put(onGetKecakData.first, onGetKecakData.second);

        return results;
    }

    /**
     * Return true only when an error was actually set. This drives the result of setKecakErrors.
     */
    public boolean onSetKecakError(@Nullable KecakViewException kecakViewException) {
        return false;
    }

    public boolean onValidateKecakView() { return true; }

    public void onAutoFillKecakViewData(@Nullable Object data) {}

    @Nullable public Pair<String, Object> onGetKecakData() { return null; }

    public void onNotifyKecakView(@Nullable String property, @Nullable Object data) {}

    @NonNull
    protected ViewGroup getChildKecakViewParent() {
        return this;
    }
}
