// Stand-in for the host IDE's platform: the synchronized scrolling of the sides of a diff viewer.
package com.intellij.diff.tools.util;

import com.intellij.diff.util.Side;

public final class SyncScrollSupport {
  private SyncScrollSupport() {}

  /** Whether scrolling is synchronized now, and which line of the other side matches a line of the given side. */
  public interface SyncScrollable {
    boolean isSyncScrollEnabled();

    int transfer(Side baseSide, int line);
  }
}
