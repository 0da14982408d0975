package com.firebase.jobdispatcher;

/**
 * A unit of work to schedule; {@link RetryPolicy.JobHolder} holds one.
 */
public final class Job {
}
