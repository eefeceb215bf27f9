package com.evtatra.kecakviewinterpreter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtatra.kecakinterpreter.KecakDataListInterpreter;
import com.evtatra.kecakinterpreter.model.datalist.DataListElement;
import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.util.DataListViewInterpreter;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns data list JSON into a KecakView in two stages: mInterpreter parses it into a
 * DataListElement, then mViewInterpreter builds the view from that. Instances are made only
 * through Builder.
 */
public class KecakDataListViewInterpreter {
    @Nullable
    private KecakDataListInterpreter          mInterpreter           = null;
    @Nullable
    private DataListViewInterpreter           mViewInterpreter       = null;
    @Nullable
    private AsyncTask<String, String, DataListElement>  mBackgroundTask        = null;
    @Nullable
    private AsyncTask<String, String, KecakView> mBackgroundViewTask    = null;

    /**
     * The DataListViewInterpreter is created once in the constructor, so every build() from the
     * same builder shares that one view interpreter.
     */
    public static class Builder {
                    @NonNull
                    private KecakDataListInterpreter mInterpreter;
                    @NonNull
                    private DataListViewInterpreter mViewInterpreter;
                    @NonNull
                    private List<ViewProperty>         mViewProperties;

                    public Builder(@NonNull final Context context, @NonNull final KecakDataListInterpreter interpreter) {
                        mInterpreter = interpreter;
                        mViewInterpreter = new DataListViewInterpreter(context);
                        mViewProperties = new ArrayList<>();
                    }

                    /**
                     * Properties keep their call order and duplicates are not filtered out. They
                     * reach the view interpreter only when build() runs.
                     */
                    public Builder addViewProperty(@NonNull final ViewProperty property) {
                        mViewProperties.add(property);
                        return this;
                    }

                    public KecakDataListViewInterpreter build() {
                        return new KecakDataListViewInterpreter(this);
                    }

                    /*package*/ final KecakDataListInterpreter getInterpreter() {
                        return mInterpreter;
                    }

                    /*package*/ final DataListViewInterpreter getViewInterpreter() {
                        return mViewInterpreter;
                    }

                    /*package*/ final List<ViewProperty> getViewProperties() {
                        return mViewProperties;
                    }
    }

    private KecakDataListViewInterpreter(@NonNull final Builder builder) {
        mInterpreter = builder.getInterpreter();
        mViewInterpreter = builder.getViewInterpreter();
        // Hands over the builder's own list, not a copy made here.
        mViewInterpreter.setViewProperties(builder.getViewProperties());
    }

    /**
     * Cancel the interpretation process immediately.
     * The listener will never be called.
     */
    public final void cancelInterpretation() {
        // Only the task from the latest call of each background overload is held, so earlier tasks
        // that are still running can't be cancelled from here. A cancelled task skips
        // onPostExecute, so a cancelled parse never starts the view stage.
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
        }
        if (mBackgroundViewTask != null) {
            mBackgroundViewTask.cancel(true);
        }
    }

    /**
     * Interpret JSON of a data list definition to Kecak data list view synchronously.
     * @param json the JSON of a data list definition
     * @return the Kecak data list view
     * @throws JSONException
     * @throws NullPointerException
     */
    @Nullable
    public final KecakView interpret(@Nullable final String json) throws JSONException, NullPointerException {
        // Passing a bare null literal is ambiguous between the two single-argument overloads, so
        // it has to be cast.
        return interpret(mInterpreter.interpret(json));
    }

    /**
     * Interpret an already interpreted data list definition to Kecak data list view synchronously.
     * @param dataList the already interpreted data list definition
     * @return the Kecak data list view
     * @throws JSONException
     * @throws NullPointerException
     */
    @Nullable
    public final KecakView interpret(@Nullable final DataListElement dataList) throws JSONException, NullPointerException {
        final KecakView view = mViewInterpreter.interpret(dataList);
        if (view != null) {
            // The root view is recorded as its own top-most view.
            view.setTopMostKecakView(view);
        }
        return view;
    }

    /**
     * Interpret JSON of a data list definition to Kecak data list view in background.
     * @param json the JSON of a data list definition
     * @param listener a listener which will be called upon completion
     */
    public final void interpret(@Nullable final String json, @Nullable final OnDataListViewInterpretationListener listener) {
        // With a null listener nothing is started and mBackgroundTask is left as it was; the call
        // only logs.
        if (listener != null) {
            mBackgroundTask = new AsyncTask<String, String, DataListElement>() {
                private Exception error = null;

                @Override
                protected DataListElement doInBackground(final String... params) {
                    // Any exception is kept and handed to the listener on the main thread instead
                    // of escaping the worker thread.
                    try {
                        return mInterpreter.interpret(json);
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final DataListElement element) {
                    super.onPostExecute(element);
                    if (error != null) {
                        listener.onDataListViewInterpretationFailed(error);
                    } else {
                        // Starts the second stage, which replaces mBackgroundViewTask. A null
                        // element returned without an exception is forwarded unchanged.
                        interpret(element, listener);
                    }
                }
            };
            // Uses the shared pool, not the serial executor, so overlapping calls on one instance
            // can use the same interpreters at the same time.
            mBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(getClass().getSimpleName(), "Listener must not be null!");
        }
    }

    /**
     * Interpret an already interpreted data list definition to Kecak data list view in background.
     * @param dataList the already interpreted data list definition
     * @param listener a listener which will be called upon completion
     */
    public final void interpret(@Nullable final DataListElement dataList, @Nullable final OnDataListViewInterpretationListener listener) {
        if (listener != null) {
            mBackgroundViewTask = new AsyncTask<String, String, KecakView>() {
                private Exception error = null;

                @Override
                protected KecakView doInBackground(final String... params) {
                    try {
                        return interpret(dataList);
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(@Nullable final KecakView view) {
                    super.onPostExecute(view);
                    if (error != null) {
                        listener.onDataListViewInterpretationFailed(error);
                    } else if (view == null) {
                        listener.onDataListViewInterpretationFailed(new NullPointerException("View is null, please submit a bug report to the developer."));
                    } else {
                        listener.onDataListViewInterpretationSuccess(view);
                    }
                }
            };
            mBackgroundViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(getClass().getSimpleName(), "Listener must not be null!");
        }
    }

    /**
     * Both callbacks run on the main thread. Each request that isn't cancelled ends in exactly one
     * of them.
     */
    public interface OnDataListViewInterpretationListener {
        void onDataListViewInterpretationSuccess(@Nullable final KecakView view);
        void onDataListViewInterpretationFailed(@NonNull final Exception exception);
    }
}
