package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A Trigger determines when a job should execute. To create an instance of a Trigger, use
 * {@link Triggers}. This can be one of three types: an immediate trigger, a window trigger
 * or a content URI trigger.
 */
public class Trigger {

  /**
   * Trigger parameters for content uri trigger jobs.
   */
  public static final class UriTrigger extends Trigger {

    private final List<ContentUri> uris;

    /**
     * The list is stored as given, with no check here. Triggers.createUriTrigger rejects a null or
     * empty list before calling this.
     */
    UriTrigger(@NonNull List<ContentUri> uris) {
      this.uris = uris;
    }

    /**
     * @return List of uris to be used.
     */
    @NonNull
    public List<ContentUri> getUris() {
      return uris;
    }
  }

  /**
   * Trigger parameters for window-based jobs.
   */
  public static final class WindowTrigger extends Trigger {

    private final int windowStart;
    private final int windowEnd;

    /**
     * No range check here. Triggers.createWindowTrigger enforces start >= 0 and end >= start
     * before calling this.
     */
    WindowTrigger(int windowStart, int windowEnd) {
      this.windowStart = windowStart;
      this.windowEnd = windowEnd;
    }

    /**
     * @return The beginning of the run window.
     */
    public int getWindowStart() {
      return windowStart;
    }

    /**
     * @return The end of the run window.
     */
    public int getWindowEnd() {
      return windowEnd;
    }
  }

  /**
   * Trigger parameters for immediate jobs.
   */
  public static final class ImmediateTrigger extends Trigger {

    /* package-private */ ImmediateTrigger() {
    } // Allocated once by Triggers.
  }
}
