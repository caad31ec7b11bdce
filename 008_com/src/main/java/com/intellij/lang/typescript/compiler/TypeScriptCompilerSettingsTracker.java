package com.intellij.lang.typescript.compiler;

import com.intellij.openapi.util.ModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the changes of the project's TypeScript compiler settings, so what is worked out from them is worked out again after one.
 */
public class TypeScriptCompilerSettingsTracker implements ModificationTracker {
  /**
   * Atomic, so increments from several threads are not lost.
   */
  private final AtomicLong myCount = new AtomicLong();

  @Override
  public long getModificationCount() {
    return myCount.get();
  }

  /** Tells what depends on the settings that they changed. */
  public void incModificationCount() {
    // Each call raises the count by one; any change of the count makes values computed against the
    // old count stale.
    myCount.incrementAndGet();
  }
}
