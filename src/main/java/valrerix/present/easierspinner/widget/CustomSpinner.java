package valrerix.present.easierspinner.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Spinner;

/*
 * class CustomSpinner extend Spinner which can provide some useful callback
 */
public class CustomSpinner extends Spinner {
    //True if the spinner just getting open
    private boolean mOpenInitiated = false;

    //To store the listener
    private OnSpinnerEventsListener mListener;

    // Necessary constructors used to inflate the Spinner when used in a layout
    public CustomSpinner(Context context) {
        super(context);
    }

    /**
     * TargetApi only silences lint; these constructors still need that API level at runtime.
     */
    @TargetApi(11)
    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(11)
    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(21)
    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    @TargetApi(23)
    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
    }

    //Override method will called the listener that setting by extern
    @Override
    public void setSelection(int position, boolean animate) {
        // The platform reports a changed selection itself, so only an unchanged one is called here.
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (unchanged) callSelectedListener(position);
    }

    //Override method will called the listener that setting by extern
    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (unchanged) callSelectedListener(position);
    }

    //Override method will performing open event and call its listener
    @Override
    public boolean performClick() {
        // Set before the listener and before the popup opens, so hasBeenOpened() is already true
        // inside onSpinnerOpened.
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    //Will invoked by window focus change or extern
    public void performClosedEvent() {
        // Cleared first, so a focus change during onSpinnerClosed cannot report a second close.
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    //True while the spinner is open
    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    //Called when the window focus changes
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The parameter is the window focus flag. A close is reported only when an open was
        // recorded and the window gains focus, so losing focus does nothing.
        if (hasBeenOpened() && hasWindowFocus) {
            performClosedEvent();
        }
    }


    private void callSelectedListener(int position) {
        // With this call the selection listener hears every setSelection, even when the position
        // is unchanged. This check skips the call when the selection did not end up at this position.
        if (position == getSelectedItemPosition()) {
            if (getOnItemSelectedListener() != null) {
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }

    /*
     * Provide the spinner listener to listening its opened or closed state
     */


    public interface OnSpinnerEventsListener {
        /**
         * Callback triggered when the spinner was opened.
         */
        void onSpinnerOpened(Spinner spinner);

        /**
         * Callback triggered when the spinner was closed.
         */
        void onSpinnerClosed(Spinner spinner);
    }

    //Get the set listener
    public OnSpinnerEventsListener getOnSpinnerEventsListener() {
        return mListener;
    }

    //Set your own listener
    public void setOnSpinnerEventsListener(OnSpinnerEventsListener mListener) {
        // Passing null stops the open and close callbacks.
        this.mListener = mListener;
    }
}
