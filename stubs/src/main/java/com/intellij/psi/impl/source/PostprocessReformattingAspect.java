// Stand-in for the host IDE's platform: formatting postponed until a change is done. This host postpones none, so there is
// nothing to do.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;

public final class PostprocessReformattingAspect {
  private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();

  public static PostprocessReformattingAspect getInstance(Project project) { return INSTANCE; }

  /** Runs the postponed formatting (none is postponed here). */
  public void doPostponedFormatting() { }

  /** Runs the change with no formatting postponed after it (none is, here). */
  public void disablePostprocessFormattingInside(Runnable runnable) { runnable.run(); }
}
