// Stand-in for the host IDE's platform: told when a modification tracker's count changes.
package com.intellij.openapi.util;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ModificationTrackerListener<T extends ModificationTracker> extends EventListener {
  void modificationCountChanged(@NotNull T source);
}
