// Stand-in for the host IDE's platform: a counter that grows with each change of what it tracks.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;

  long getModificationCount();
}
