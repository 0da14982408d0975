package com.firebase.jobdispatcher;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * A content Uri to watch for changes, with its observer flags, as handed to
 * {@link Triggers#createUriTrigger}.
 */
public final class ContentUri {

  /**
   * Changes to the Uri's descendants also trigger the job.
   */
  public static final int FLAG_NOTIFY_FOR_DESCENDANTS = 1;

  /**
   * Final and set only here, so a ContentUri never changes once built.
   */
  private final Uri uri;
  private final int flags;

  /**
   * @param uri The content Uri to watch.
   * @param flags 0 or {@link #FLAG_NOTIFY_FOR_DESCENDANTS}.
   */
  public ContentUri(@NonNull Uri uri, int flags) {
    // Both values are kept as passed; flags is not checked against FLAG_NOTIFY_FOR_DESCENDANTS.
    this.uri = uri;
    this.flags = flags;
  }

  /**
   * @return The content Uri.
   */
  @NonNull
  public Uri getUri() {
    return uri;
  }

  /**
   * @return The observer flags.
   */
  public int getFlags() {
    return flags;
  }
}
