// Stand-in for the job scheduler's job lifetimes. A job lives as long as the process here, so the
// value is only kept on the job.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
