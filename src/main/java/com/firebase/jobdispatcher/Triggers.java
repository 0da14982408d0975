package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Convenience class for making common Trigger types.
 */
public final class Triggers {

  /**
   * Shared immediate trigger.
   */
  public static final Trigger.ImmediateTrigger IMMEDIATE = new Trigger.ImmediateTrigger();


  /**
   * Creates a new content URI trigger.
   *
   * @param uris Uris to use. Must not be null or empty.
   * @return Non-null trigger instance.
   */
  @NonNull
  public static Trigger.UriTrigger createUriTrigger(@NonNull List<ContentUri> uris) {
    // The null test must come first; calling isEmpty on a null list would throw.
    if (uris == null || uris.isEmpty()) {
      throw new IllegalArgumentException("Uris must not be null or empty.");
    }

    return new Trigger.UriTrigger(uris);
  }

  /**
   * Creates a new Window Trigger for jobs.
   *
   * @param windowStart Window start. Must be &gt;= 0.
   * @param windowEnd Window end. Must be &gt;= windowStart.
   * @return Non-null trigger instance.
   */
  @NonNull
  public static Trigger.WindowTrigger createWindowTrigger(int windowStart, int windowEnd) {
    if (windowStart < 0) {
      throw new IllegalArgumentException("Window start can't be less than 0");
    }

    // Equal bounds pass this check, so createWindowTrigger(0, 0) is accepted.
    if (windowEnd < windowStart) {
      throw new IllegalArgumentException("Window end can't be less than window start");
    }

    return new Trigger.WindowTrigger(windowStart, windowEnd);
  }

}
