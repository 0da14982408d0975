/*
 * Builds an immediate trigger, a 60 to 120 second window trigger and a Uri trigger on the contacts
 * provider, then prints what each one holds. It also prints the initial and maximum backoff of the
 * linear and exponential retry policies. Nothing is scheduled: every value is only read back.
 */
package com.firebase.jobdispatcher.example;

import android.net.Uri;

import com.firebase.jobdispatcher.ContentUri;
import com.firebase.jobdispatcher.RetryPolicy;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.Triggers;

import java.util.Collections;

/**
 * Builds each kind of trigger and reads both retry policies.
 */
public class TriggersExample {

  public static void main(String[] args) {
    Trigger immediate = Triggers.IMMEDIATE;
    Trigger.WindowTrigger window = Triggers.createWindowTrigger(60, 120);
    // FLAG_NOTIFY_FOR_DESCENDANTS is 1, so the printed flags read 1, and changes below this Uri
    // count as well.
    ContentUri contacts = new ContentUri(Uri.parse("content://com.android.contacts"),
        ContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
    Trigger.UriTrigger uriTrigger = Triggers.createUriTrigger(Collections.singletonList(contacts));

    System.out.println("immediate: " + immediate.getClass().getSimpleName());
    System.out.println("window: " + window.getWindowStart() + ".." + window.getWindowEnd() + " s");
    System.out.println("uri: " + uriTrigger.getUris().get(0).getUri()
        + " flags " + uriTrigger.getUris().get(0).getFlags());
    for (RetryPolicy policy : new RetryPolicy[] {RetryPolicy.LINEAR, RetryPolicy.EXPONENTIAL}) {
      System.out.println("retry type " + policy.getType() + ": " + policy.getInitialBackoffSeconds()
          + " s, at most " + policy.getMaximumBackoffSeconds() + " s");
    }
  }
}
