// Stand-in for the BubbleSeekBar library (com.xw.repo), written from RNGFormView and RNGBIFormView:
// a plain SeekBar (range from android:max / android:min in the layout) that reports the value to
// its listener when the user lets go of the thumb, or moves it by key.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    private OnProgressChangedListener listener;
    private boolean tracking;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !tracking) {
                    notifyActionUp();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                notifyActionUp();
            }
        });
    }

    private void notifyActionUp() {
        if (listener != null) {
            listener.getProgressOnActionUp(this, getProgress(), getProgress());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the value from code, rounded to the bar's whole steps; the listener is not told. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** The value is drawn by the bar itself, so after the container scrolls it only needs a redraw. */
    public void correctOffsetWhenContainerOnScrolling() {
        invalidate();
    }

    public interface OnProgressChangedListener {
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    /** Empty listener for callers that override only what they need. */
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }
}
