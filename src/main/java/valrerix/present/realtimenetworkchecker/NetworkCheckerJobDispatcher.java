/*
 * Schedules the network-state check as a Firebase JobDispatcher job that NetworkStateJobService
 * runs through the Google Play driver. Every job carries the same tag and replaces the current
 * one, so each start supersedes the previous schedule. stopNetworkCheck cancels by that tag.
 */
package valrerix.present.realtimenetworkchecker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import valrerix.present.realtimenetworkchecker.service.NetworkStateJobService;
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkCheckerJobDispatcher {

    private FirebaseJobDispatcher mDispatcher;

    protected NetworkCheckerJobDispatcher(@NonNull Context context) {
        mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    public void startNetworkCheck(int period, @NonNull String destination) {
        Bundle bundle = new Bundle();
        bundle.putString(NetworkStateHelper.KEY_ADDRESS, destination);
        // A positive period makes the job recurring within a window of 0 to period seconds. A
        // period of 0 gives a one-off 0–0 window, so the job runs as soon as any network is
        // available. Jobs last until reboot and retry with exponential backoff.
        Job job = mDispatcher.newJobBuilder()
                .setService(NetworkStateJobService.class)
                .setTag(NetworkStateHelper.TAG)
                .setRecurring(period > 0)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(0, period))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();
        // mustSchedule throws on a scheduling failure instead of returning an error code.
        mDispatcher.mustSchedule(job);
    }

    public void stopNetworkCheck() {
        mDispatcher.cancel(NetworkStateHelper.TAG);
    }
}
