// Stand-in for the host IDE's platform: counts the changes of element trees (edits of a tree, a file read again after it changed).
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

public final class PsiModificationTracker implements ModificationTracker {
  private static final AtomicLong ourCount = new AtomicLong();

  /** A dependency of cached values that drops them on any change of any tree. */
  public static final ModificationTracker MODIFICATION_COUNT = ourCount::get;

  private static final PsiModificationTracker INSTANCE = new PsiModificationTracker();

  /** The tracker of a project (one count for all projects in the stand-in). */
  public static final Service SERVICE = new Service();

  public static final class Service {
    private Service() { }

    public PsiModificationTracker getInstance(com.intellij.openapi.project.Project project) { return INSTANCE; }
  }

  private PsiModificationTracker() { }

  @Override
  public long getModificationCount() { return ourCount.get(); }

  /**
   * This is the only bump here; the platform counts every tree change on its own.
   */
  public static void incCounter() { ourCount.incrementAndGet(); }
}
