/*
 * Turns JSON text into a DataListElement by delegating to a DataListInterpreter that a Builder
 * creates and fills with Property values. build() hands the builder to the private constructor,
 * which gives the collected properties to the inner interpreter before any interpretation can run.
 * The one-argument interpret works on the caller's thread and lets exceptions escape. The listener
 * overload runs that same call on AsyncTask's thread pool and reports the result on the main
 * thread, and only the latest task is kept for cancelInterpretation.
 */
package com.evtatra.kecakinterpreter;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtatra.kecakinterpreter.model.Property;
import com.evtatra.kecakinterpreter.model.datalist.DataListElement;
import com.evtatra.kecakinterpreter.util.DataListInterpreter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class KecakDataListInterpreter {

    @Nullable
    private DataListInterpreter mInterpreter = null;

    @Nullable
    private AsyncTask<String, String, DataListElement> mBackgroundTask = null;

    private KecakDataListInterpreter(@NonNull Builder _builder) {
        mInterpreter = _builder.getInterpreter();
        // Properties must reach the interpreter here, since neither interpret overload sets them.
        mInterpreter.setProperties(_builder.getProperties());
    }

    public final void cancelInterpretation() {
        if (mBackgroundTask != null) {
            // With true the worker thread may be interrupted; a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the listener gets no callback.
            mBackgroundTask.cancel(true);
        }
    }

    @Nullable
    public final DataListElement interpret(@Nullable String _sourceJson) throws JSONException, NullPointerException {
        return mInterpreter.interpret(_sourceJson);
    }

    public final void interpret(@Nullable final String _sourceJson, @Nullable final OnDataListInterpretationListener _listener) {
        if (_listener != null) {
            mBackgroundTask = new AsyncTask<String, String, DataListElement>() {

                private Exception error = null;

                @Override
                protected DataListElement doInBackground(String... _strings) {
                    try {
                        // Resolves to the outer synchronous interpret, because the anonymous
                        // AsyncTask declares no method of that name; the source comes from the
                        // captured parameter, not from _strings.
                        return interpret(_sourceJson);
                    } catch (Exception e) {
                        error = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(@Nullable final DataListElement _dataListElement) {
                    super.onPostExecute(_dataListElement);
                    // A caught exception takes precedence; a null result without one becomes a
                    // NullPointerException, so each uncancelled task ends in exactly one listener
                    // call.
                    if (error != null) {
                        _listener.onDataListInterpretationFailed(error);
                    } else {
                        if (_dataListElement == null) {
                            _listener.onDataListInterpretationFailed(new NullPointerException("Element is null, please submit a bug report to the developer."));
                        } else {
                            _listener.onDataListInterpretationSuccess(_dataListElement);
                        }
                    }
                }
            };

            // No arguments are passed, which doInBackground tolerates; the thread pool lets
            // several interpretations run at once instead of queuing on the serial default
            // executor.
            mBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(getClass().getSimpleName(), "Listener must not be null!");
        }

    }

    /**
     * One builder owns one interpreter, so calling build() twice yields wrappers that share it and
     * its property list.
     */
    public static class Builder {
        @NonNull
        private DataListInterpreter mInterpreter = new DataListInterpreter();

        @NonNull
        private List<Property> mProperties = new ArrayList<>();

        @NonNull
        public Builder addProperty(@NonNull Property _property) {
            mProperties.add(_property);
            return this;
        }

        @NonNull
        public KecakDataListInterpreter build() {
            return new KecakDataListInterpreter(this);
        }

        @NonNull
        final DataListInterpreter getInterpreter() {
            return mInterpreter;
        }

        @NonNull
        final List<Property> getProperties() {
            return mProperties;
        }
    }

    public interface OnDataListInterpretationListener {
        void onDataListInterpretationSuccess(@Nullable DataListElement _el);

        void onDataListInterpretationFailed(@NonNull Exception _ex);
    }
}
