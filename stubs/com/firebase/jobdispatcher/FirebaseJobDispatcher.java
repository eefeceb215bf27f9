// Stand-in for the job scheduler: jobs are kept by tag for the process, and each run is a
// Handler post on the main looper after the trigger's window start. A run creates the job's
// JobService (see JobService) and calls onStartJob; once the run is finished, a recurring job is
// posted again after the window end. A job with the tag of a scheduled one replaces it (stopping
// its run) only when setReplaceCurrent(true); cancel stops pending and running runs. Call it on
// the main thread.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    private static final Map<String, Run> JOBS = new HashMap<>();

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job, throwing when it names no service or tag. */
    public void mustSchedule(Job job) {
        if (job.service == null || job.tag == null) {
            throw new IllegalArgumentException("A job needs a service and a tag");
        }
        Run old = JOBS.get(job.tag);
        if (old != null) {
            if (!job.replaceCurrent) return;
            old.stop();
        }
        Run run = new Run(job, context);
        JOBS.put(job.tag, run);
        run.post(job.trigger.windowStart);
    }

    public void cancel(String tag) {
        Run run = JOBS.remove(tag);
        if (run != null) run.stop();
    }

    static final class Run implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        private final Job job;
        private final Context context;
        private JobService running;

        Run(Job job, Context context) {
            this.job = job;
            this.context = context;
        }

        void post(int seconds) {
            handler.postDelayed(this, seconds * 1000L);
        }

        @Override
        public void run() {
            JobService service;
            try {
                service = job.service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + job.service.getName(), e);
            }
            service.attach(context);
            service.run = this;
            running = service;
            service.onCreate();
            if (!service.onStartJob(job)) finished(service, false);
        }

        void finished(JobService service, boolean needsReschedule) {
            if (running != service) return;
            running = null;
            service.run = null;
            service.onDestroy();
            if (JOBS.get(job.tag) != this) return;
            if (needsReschedule) post(job.retryStrategy.initialBackoffSeconds);
            else if (job.recurring) post(job.trigger.windowEnd);
            else JOBS.remove(job.tag);
        }

        void stop() {
            handler.removeCallbacks(this);
            JobService service = running;
            if (service == null) return;
            running = null;
            service.run = null;
            service.onStopJob(job);
            service.onDestroy();
        }
    }
}
