/*
 * Shows a banner inflated from widget_overlay_network_state, holding a text for the current
 * connection state and a close icon. Each state change stores the state and rewrites the text
 * right away, then asks for either an entry or an exit animation. isShowing stops either animation
 * from running twice in a row, and isClosedManually blocks both. The last stored state is replayed
 * when enableView clears that flag.
 */
package valrerix.present.realtimenetworkchecker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valrerix.present.realtimenetworkchecker.NetworkChecker;
import valrerix.present.realtimenetworkchecker.R;

/**
 * Banner that slides in on NOT_CONNECTED or CONNECTED_NO_INTERNET and slides out 2000 ms after a
 * connected state; a close click or disableView keeps it hidden until enableView.
 */
@SuppressWarnings({"SameParameterValue", "unused", "ConstantConditions"})
public class NetworkStateOverlayView extends FrameLayout
        implements View.OnClickListener {

    private RelativeLayout mLayoutNetworkState;
    private ImageView mImgClose;
    private TextView mTxtNetworkState;
    // Last state received. It starts as WIFI, so calling enableView before any update only tries
    // an exit, which does nothing while the banner is hidden.
    @NetworkChecker.Connection
    private int mConnectionState =
            NetworkChecker.WIFI;
    // Set when an entry starts and cleared when an exit starts, so each show has one slide-in and
    // one slide-out.
    private boolean
            isShowing = false;
    // While this is true, neither animation starts, but setNetworkState still updates the text.
    private boolean
            isClosedManually = false;

    public NetworkStateOverlayView(Context context) {
        this(context, null);
    }

    public NetworkStateOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkStateOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_overlay_network_state, this);

        mLayoutNetworkState = findViewById(R.id.layout_network_state);
        mTxtNetworkState = findViewById(R.id.txt_network_state);
        mImgClose = findViewById(R.id.img_close);

        mImgClose.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the banner laid out and measured, so both animations
        // can use its measured height as the slide distance.
        mLayoutNetworkState.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == mImgClose) {
            // The exit has to run before the flag is set, because animateExit returns early once
            // isClosedManually is true.
            animateExit();
            isClosedManually = true;
        }
    }

    public final void onNetworkStateChanged(@NetworkChecker.Connection int connectionState) {
        updateNetworkState(connectionState);
    }

    private void updateNetworkState() {
        updateNetworkState(mConnectionState);
    }

    private void updateNetworkState(@NetworkChecker.Connection int connectionState) {
        mConnectionState = connectionState;
        // Example: CONNECTED_NO_INTERNET while the banner is hidden sets the text and slides the
        // banner in at once. A later WIFI swaps the text immediately, and the banner leaves 2000
        // ms later, showing the Wi-Fi text in the meantime.
        if (mConnectionState == NetworkChecker.NOT_CONNECTED ||
                mConnectionState == NetworkChecker.CONNECTED_NO_INTERNET) {
            setNetworkState(mConnectionState);
            animateEntry();
        } else {
            setNetworkState(mConnectionState);
            animateExit(2000);
        }
    }

    public final void enableView() {
        isClosedManually = false;
        // Replays the stored state, so a disconnection received while the banner was closed shows
        // it now.
        updateNetworkState();
    }

    public final void disableView() {
        // A shown banner exits first; with the flag set, the update changes the text but runs
        // neither animation.
        animateExit();
        isClosedManually = true;
        updateNetworkState();
    }

    private void setNetworkState(@NetworkChecker.Connection int connectionState) {
        // A value outside the four states leaves the previous text in place.
        switch (connectionState) {
            case NetworkChecker.WIFI:
                mTxtNetworkState.setText(R.string.widget_network_connected_wifi);
                break;
            case NetworkChecker.MOBILE_DATA:
                mTxtNetworkState.setText(R.string.widget_network_connected_mobile_data);
                break;
            case NetworkChecker.CONNECTED_NO_INTERNET:
                mTxtNetworkState.setText(R.string.widget_network_connected_no_internet);
                break;
            case NetworkChecker.NOT_CONNECTED:
                mTxtNetworkState.setText(R.string.widget_network_not_connected);
                break;
        }
    }

    private void animateEntry() {
        if (isShowing || isClosedManually) {
            return;
        }

        isShowing = true;
        // Moves from one banner height above its place down into it over 500 ms. setFillAfter
        // keeps the end position once the animation is over.
        TranslateAnimation slideUp = new TranslateAnimation(0f, 0f,
                -mLayoutNetworkState.getMeasuredHeight(), 0f);
        slideUp.setDuration(500);
        slideUp.setFillAfter(true);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The banner becomes visible only as the slide begins, so it first appears at the
                // starting offset above its place.
                mLayoutNetworkState.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutNetworkState.startAnimation(slideUp);
    }

    private void animateExit() {
        animateExit(0);
    }

    private void animateExit(long startOffSet) {
        if (!isShowing || isClosedManually) {
            return;
        }

        // isShowing is cleared now rather than at the end of the slide, so an animateEntry call
        // during the 2000 ms delay or the slide itself is not blocked.
        isShowing = false;
        TranslateAnimation closeUp = new TranslateAnimation(0f, 0f,
                0f, -mLayoutNetworkState.getMeasuredHeight());
        closeUp.setDuration(500);
        closeUp.setStartOffset(startOffSet);
        closeUp.setFillAfter(true);
        closeUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE after the slide-up hides the banner but keeps it measured for the next
                // entry.
                mLayoutNetworkState.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutNetworkState.startAnimation(closeUp);
    }
}
