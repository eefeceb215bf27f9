package com.evtatra.kecakviewinterpreter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtatra.kecakinterpreter.KecakFormInterpreter;
import com.evtatra.kecakinterpreter.model.form.FormElement;
import com.evtatra.kecakviewinterpreter.model.ViewProperty;
import com.evtatra.kecakviewinterpreter.util.FormViewInterpreter;
import com.evtatra.kecakviewinterpreter.view.KecakView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns form JSON into a KecakView: mInterpreter parses it into a FormElement, then
 * mViewInterpreter builds the view. Only Builder can create instances.
 */
public class KecakFormViewInterpreter {
	@Nullable
	private KecakFormInterpreter     mInterpreter           = null;
	@Nullable
	private FormViewInterpreter      mViewInterpreter       = null;
	@Nullable
	private AsyncTask<String, String, FormElement>     mBackgroundTask        = null;
	@Nullable
	private AsyncTask<String, String, KecakView> mBackgroundViewTask    = null;

	/**
	 * Creates the FormViewInterpreter once, so every instance built from this builder shares it.
	 */
	public static class Builder {
		@NonNull
		private KecakFormInterpreter     mInterpreter;
		@NonNull
		private FormViewInterpreter      mViewInterpreter;
		@NonNull
		private List<ViewProperty>         mViewProperties;

		public Builder(@NonNull final Context context, @NonNull final KecakFormInterpreter interpreter) {
			mInterpreter = interpreter;
			mViewInterpreter = new FormViewInterpreter(context);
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
		public KecakFormViewInterpreter build() {
			return new KecakFormViewInterpreter(this);
		}

		/*package*/ final KecakFormInterpreter getInterpreter() {
			return mInterpreter;
		}

		/*package*/ final FormViewInterpreter getViewInterpreter() {
			return mViewInterpreter;
		}

		/*package*/ final List<ViewProperty> getViewProperties() {
			return mViewProperties;
		}
	}

	private KecakFormViewInterpreter(@NonNull final Builder builder) {
		mInterpreter = builder.getInterpreter();
		mViewInterpreter = builder.getViewInterpreter();
		// Gives the view interpreter the builder's own list, not a copy made here.
		mViewInterpreter.setViewProperties(builder.getViewProperties());
	}

	/**
	 * Cancel the interpretation process immediately.
	 * The listener will never be called.
	 */
	public final void cancelInterpretation() {
		// Only the newest task of each stage is referenced, so tasks from earlier calls keep
		// running. Cancelling skips onPostExecute, so no callback fires and a cancelled parse
		// never starts the view stage.
		if (mBackgroundTask != null) {
			mBackgroundTask.cancel(true);
		}
		if (mBackgroundViewTask != null) {
			mBackgroundViewTask.cancel(true);
		}
	}

	/**
	 * Interpret JSON of a form definition to Kecak form view synchronously.
	 * @param json the JSON of a form definition
	 * @return the Kecak form view
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	@Nullable
	public final KecakView interpret(@Nullable final String json) throws JSONException, NullPointerException {
		return interpret(mInterpreter.interpret(json));
	}

	/**
	 * Interpret an already interpreted form definition to Kecak form view synchronously.
	 * @param formElement the already interpreted form definition
	 * @return the Kecak form view
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	@Nullable
	public final KecakView interpret(@Nullable final FormElement formElement) throws JSONException, NullPointerException {
		final KecakView view = mViewInterpreter.interpret(formElement);
		if (view != null) {
			// The root marks itself as the top-most view.
			view.setTopMostKecakView(view);
		}
		return view;
	}

	/**
	 * Interpret JSON of a form definition to Kecak form view in background.
	 * @param json the JSON of a form definition
	 * @param listener a listener which will be called upon completion
	 */
	public final void interpret(@Nullable final String json, @Nullable final OnFormViewInterpretationListener listener) {
		// A null listener makes this only log; no task runs and mBackgroundTask keeps its old
		// value.
		if (listener != null) {
			mBackgroundTask = new AsyncTask<String, String, FormElement>() {
				private Exception error = null;

				@Override
				protected FormElement doInBackground(final String... params) {
					// Every exception is caught here and reported through the failure callback on
					// the main thread.
					try {
						return mInterpreter.interpret(json);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(final FormElement formElement) {
					super.onPostExecute(formElement);
					if (error != null) {
						listener.onFormViewInterpretationFailed(error);
					} else {
						// The view stage overwrites mBackgroundViewTask. A null formElement
						// returned without an exception is passed on as is.
						interpret(formElement, listener);
					}
				}
			};
			// Uses the thread pool instead of the serial executor, so concurrent calls may share
			// the interpreters in parallel.
			mBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Log.e(getClass().getSimpleName(), "Listener must not be null!");
		}
	}

	/**
	 * Interpret an already interpreted form definition to Kecak form view in background.
	 * @param formElement the already interpreted form definition
	 * @param listener a listener which will be called upon completion
	 */
	public final void interpret(@Nullable final FormElement formElement, @Nullable final OnFormViewInterpretationListener listener) {
		if (listener != null) {
			mBackgroundViewTask = new AsyncTask<String, String, KecakView>() {
				private Exception error = null;

				@Override
				protected KecakView doInBackground(final String... params) {
					try {
						return interpret(formElement);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(@Nullable final KecakView view) {
					super.onPostExecute(view);
					if (error != null) {
						listener.onFormViewInterpretationFailed(error);
					} else if (view == null) {
						listener.onFormViewInterpretationFailed(new NullPointerException("View is null, please submit a bug report to the developer."));
					} else {
						listener.onFormViewInterpretationSuccess(view);
					}
				}
			};
			mBackgroundViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Log.e(getClass().getSimpleName(), "Listener must not be null!");
		}
	}

	public interface OnFormViewInterpretationListener {
		void onFormViewInterpretationSuccess(@Nullable final KecakView view);
		void onFormViewInterpretationFailed(@NonNull final Exception exception);
	}
}
