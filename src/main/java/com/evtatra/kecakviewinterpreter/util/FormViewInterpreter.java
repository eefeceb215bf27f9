/*
 * Builds a KecakView tree from a FormElement tree. interpret passes the stored Context to
 * renderView, which picks the first ViewProperty whose element class name equals the element's
 * class name and has it construct a view from the element's properties. It then recurses into each
 * child element and adds every non-null child view to that view. setViewProperties must be called
 * before interpret, since the list is read on every call.
 */
package com.evtatra.kecakviewinterpreter.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtatra.kecakinterpreter.model.form.FormElement;
import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import org.json.JSONException;

public class FormViewInterpreter extends BaseViewInterpreter<FormElement> {
    public FormViewInterpreter(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public KecakView interpret(@Nullable FormElement formElement) throws JSONException {
        return renderView(getContext(), formElement);
    }

    @Nullable
    private KecakView renderView(@NonNull Context context, @Nullable FormElement formElement) {
        // A null element, including a null child, produces no view.
        if (formElement == null) return null;

        for(int i = 0; i < getViewProperties().size(); i++) {
            if(formElement.getClassName().equals(getViewProperties().get(i).getElementClassName())) {
                KecakView view = getViewProperties().get(i).constructView(context, formElement.getProperties());

                Logger.log("renderView", view, null);

                if (formElement.getElements() != null && formElement.getElements().size() > 0) {
                    for (int j = 0; j < formElement.getElements().size(); j++) {
                        KecakView subView = renderView(context, formElement.getElements().get(j));

                        if (subView != null) view.addView(subView);
                    }
                }

                return view;
            }
        }

        // With no matching ViewProperty, this element and all of its children are left out of the
        // tree.
        return null;
    }
}
