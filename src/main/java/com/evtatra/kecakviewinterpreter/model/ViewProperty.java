/*
 * A Property that can also build its own KecakView from a Context and the property data passed to
 * constructView.
 */
package com.evtatra.kecakviewinterpreter.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evtatra.kecakinterpreter.model.Property;
import com.evtatra.kecakviewinterpreter.view.KecakView;

public interface ViewProperty extends Property {
    @NonNull KecakView constructView(@NonNull Context context, @NonNull Property property);
}
