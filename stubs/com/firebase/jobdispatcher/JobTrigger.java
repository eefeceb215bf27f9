// Stand-in for a job's trigger: a window of seconds from scheduling; the job runs at its start,
// and a recurring job runs again its end's worth of seconds after each finished run.
package com.firebase.jobdispatcher;

public class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
