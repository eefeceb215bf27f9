// Stand-in for the job scheduler's service base class. FirebaseJobDispatcher creates the service
// when its job runs, attaches the application context as its base, calls onCreate and then
// onStartJob with the job (tag, extras). onStartJob returns whether work is still going on; such a
// job ends with jobFinished (or onStopJob when the job is cancelled or replaced).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    FirebaseJobDispatcher.Run run;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Ends the running job; needsReschedule runs it again after its retry strategy's delay. */
    public final void jobFinished(JobParameters job, final boolean needsReschedule) {
        final FirebaseJobDispatcher.Run current = run;
        if (current != null) current.handler.post(() -> current.finished(this, needsReschedule));
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
