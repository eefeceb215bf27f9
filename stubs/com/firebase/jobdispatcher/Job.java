// Stand-in for a scheduled job's description, built by Job.Builder from FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    final int[] constraints;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];
        private Bundle extras = new Bundle();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds with no checks, so a job with no service or tag comes out as it is; the library's
         * builder validates the job on build and throws when it is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
