// Stand-in for the job scheduler's retry strategy: the delay in seconds before a job that asked to
// be rescheduled (jobFinished(params, true)) runs again.
package com.firebase.jobdispatcher;

public class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

    final int initialBackoffSeconds;

    private RetryStrategy(int initialBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
