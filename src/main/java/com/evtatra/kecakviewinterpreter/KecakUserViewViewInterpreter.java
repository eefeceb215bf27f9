package com.evtatra.kecakviewinterpreter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtatra.kecakinterpreter.KecakUserViewInterpreter;
import com.evtatra.kecakinterpreter.model.userview.UserViewElement;
import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.util.UserViewViewInterpreter;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns UserView JSON into a KecakView in two stages: mInterpreter parses it into a
 * UserViewElement, then mViewInterpreter builds the view from that. Instances come only from
 * Builder.
 */
public class KecakUserViewViewInterpreter {
    @Nullable
    private KecakUserViewInterpreter mInterpreter           = null;
    @Nullable
    private UserViewViewInterpreter           mViewInterpreter       = null;
    @Nullable
    private AsyncTask<String, String, UserViewElement>  mBackgroundTask        = null;
    @Nullable
    private AsyncTask<String, String, KecakView> mBackgroundViewTask    = null;

    /**
     * The UserViewViewInterpreter is made once here, so every build() from the same builder shares
     * it.
     */
    public static class Builder {
                    @NonNull
                    private KecakUserViewInterpreter mInterpreter;
                    @NonNull
                    private UserViewViewInterpreter mViewInterpreter;
                    @NonNull
                    private List<ViewProperty>         mViewProperties;

                    public Builder(@NonNull final Context context, @NonNull final KecakUserViewInterpreter interpreter) {
                        mInterpreter = interpreter;
                        mViewInterpreter = new UserViewViewInterpreter(context);
                        mViewProperties = new ArrayList<>();
                    }

                    /**
                     * Add a ViewProperty to be set for newly created view.
                     * @param property a ViewProperty
                     * @return the used builder
                     */
                    public Builder addViewProperty(@NonNull final ViewProperty property) {
                        mViewProperties.add(property);
                        return this;
                    }

                    /**
                     * Complete the building and get the interpreter.
                     * @return the interpreter
                     */
                    public KecakUserViewViewInterpreter build() {
                        return new KecakUserViewViewInterpreter(this);
                    }

                    /*package*/ final KecakUserViewInterpreter getInterpreter() {
                        return mInterpreter;
                    }

                    /*package*/ final UserViewViewInterpreter getViewInterpreter() {
                        return mViewInterpreter;
                    }

                    /*package*/ final List<ViewProperty> getViewProperties() {
                        return mViewProperties;
                    }
    }

    private KecakUserViewViewInterpreter(@NonNull final Builder builder) {
        mInterpreter = builder.getInterpreter();
        mViewInterpreter = builder.getViewInterpreter();
        // Passes the builder's list itself, not a copy taken here.
        mViewInterpreter.setViewProperties(builder.getViewProperties());
    }

    /**
     * Cancel the interpretation process immediately.
     * The listener will never be called.
     */
    public final void cancelInterpretation() {
        // Each field holds only the task from the most recent call, so older tasks still running
        // can't be cancelled. A cancelled task skips onPostExecute, so neither callback fires and
        // a cancelled parse never reaches the view stage.
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
        }
        if (mBackgroundViewTask != null) {
            mBackgroundViewTask.cancel(true);
        }
    }

    /**
     * Interpret JSON of a UserView definition to Kecak UserView view synchronously.
     * @param json the JSON of a UserView definition
     * @return the Kecak UserView view
     * @throws JSONException
     * @throws NullPointerException
     */
    @Nullable
    public final KecakView interpret(@Nullable final String json) throws JSONException, NullPointerException {
        // Calling this with a bare null literal is ambiguous between the two single-argument
        // overloads, so the argument must be cast.
        return interpret(mInterpreter.interpret(json));
    }

    /**
     * Interpret an already interpreted UserView definition to Kecak UserView view synchronously.
     * @param userViewElement the already interpreted UserView definition
     * @return the Kecak UserView view
     * @throws JSONException
     * @throws NullPointerException
     */
    @Nullable
    public final KecakView interpret(@Nullable final UserViewElement userViewElement) throws JSONException, NullPointerException {
        final KecakView view = mViewInterpreter.interpret(userViewElement);
        if (view != null) {
            // The root view is set as its own top-most view.
            view.setTopMostKecakView(view);
        }
        return view;
    }

    /**
     * Interpret JSON of a UserView definition to Kecak UserView view in background.
     * @param json the JSON of a UserView definition
     * @param listener a listener which will be called upon completion
     */
    public final void interpret(@Nullable final String json, @Nullable final OnUserViewViewInterpretationListener listener) {
        // If the listener is null, only an error is logged, no task starts and mBackgroundTask is
        // unchanged.
        if (listener != null) {
            mBackgroundTask = new AsyncTask<String, String, UserViewElement>() {
                private Exception error = null;

                @Override
                protected UserViewElement doInBackground(final String... params) {
                    try {
                        // Exceptions are captured instead of thrown, then reported from
                        // onPostExecute on the main thread.
                        return mInterpreter.interpret(json);
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final UserViewElement userViewElement) {
                    super.onPostExecute(userViewElement);
                    if (error != null) {
                        listener.onUserViewViewInterpretationFailed(error);
                    } else {
                        // Starts the view stage, which replaces mBackgroundViewTask. A null
                        // element returned without an exception goes through unchanged.
                        interpret(userViewElement, listener);
                    }
                }
            };
            // Runs on the shared thread pool instead of the serial executor, so overlapping calls
            // may use the same interpreters at once.
            mBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(getClass().getSimpleName(), "Listener must not be null!");
        }
    }

    /**
     * Interpret an already interpreted UserView definition to Kecak UserView view in background.
     * @param userViewElement the already interpreted UserView definition
     * @param listener a listener which will be called upon completion
     */
    public final void interpret(final UserViewElement userViewElement, final OnUserViewViewInterpretationListener listener) {
        // This overload carries no nullability annotations, but a null listener is handled the
        // same way: it is only logged.
        if (listener != null) {
            mBackgroundViewTask = new AsyncTask<String, String, KecakView>() {
                private Exception error = null;

                @Override
                protected KecakView doInBackground(final String... params) {
                    try {
                        return interpret(userViewElement);
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(@Nullable final KecakView view) {
                    super.onPostExecute(view);
                    if (error != null) {
                        listener.onUserViewViewInterpretationFailed(error);
                    } else if (view == null) {
                        listener.onUserViewViewInterpretationFailed(new NullPointerException("View is null, please submit a bug report to the developer."));
                    } else {
                        listener.onUserViewViewInterpretationSuccess(view);
                    }
                }
            };
            mBackgroundViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(getClass().getSimpleName(), "Listener must not be null!");
        }
    }

    /**
     * Callbacks arrive on the main thread. Each request that isn't cancelled gets exactly one of
     * them.
     */
    public interface OnUserViewViewInterpretationListener {
        void onUserViewViewInterpretationSuccess(@Nullable final KecakView view);
        void onUserViewViewInterpretationFailed(@NonNull final Exception exception);
    }
}
