/*
 * Checks the argument rules of the two trigger factories. A window needs a start of at least zero
 * and an end no earlier than its start, and equal bounds are allowed. A Uri trigger needs a list
 * that is neither null nor empty.
 */
package com.firebase.jobdispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;

import org.junit.Test;

public class TriggersTest {

  @Test
  public void windowTriggerNeedsANonNegativeStartAndNoEarlierEnd() {
    assertThrows(IllegalArgumentException.class, () -> Triggers.createWindowTrigger(-1, 10));
    assertThrows(IllegalArgumentException.class, () -> Triggers.createWindowTrigger(10, 9));
    // Start equal to end is the boundary case and must be kept as given.
    Trigger.WindowTrigger window = Triggers.createWindowTrigger(5, 5);
    assertEquals(5, window.getWindowStart());
    assertEquals(5, window.getWindowEnd());
  }

  @Test
  public void uriTriggerNeedsAtLeastOneUri() {
    assertThrows(IllegalArgumentException.class, () -> Triggers.createUriTrigger(null));
    assertThrows(IllegalArgumentException.class,
        () -> Triggers.createUriTrigger(Collections.<ContentUri>emptyList()));
  }
}
