package com.firebase.jobdispatcher;

/**
 * Describes the job retry policy.
 */
public final class RetryPolicy {

    /**
     * Type 1, first backoff 30 seconds, capped at 60 * 60 = 3600 seconds.
     */
    public static final RetryPolicy LINEAR = new RetryPolicy(1, 30, 60 * 60);

    /**
     * Type 2, with the same 30 second start and 3600 second cap as LINEAR.
     */
    public static final RetryPolicy EXPONENTIAL = new RetryPolicy(2, 30, 60 * 60);

    private final int type;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    /* package */ RetryPolicy(int type, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.type = type;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    /**
     * @return The type of retry policy.
     */
    public int getType() {
        return type;
    }

    /**
     * @return The initial backoff in seconds.
     */
    public int getInitialBackoffSeconds() {
        return initialBackoffSeconds;
    }

    /**
     * @return The maximum backoff in seconds.
     */
    public int getMaximumBackoffSeconds() {
        return maximumBackoffSeconds;
    }

    /**
     * Simple reference holder for a job.
     */
    /* package */
    static final class JobHolder {

        private final Job job;

        JobHolder(Job job) {
            this.job = job;
        }
    }
}
