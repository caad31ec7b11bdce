// Stand-in for the host IDE's platform: shows a comparison. No window is shown here: the comparison is kept as the one shown last.
package com.intellij.diff;

import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;

public class DiffManager {
  private static final DiffManager ourInstance = new DiffManager();
  private volatile SimpleDiffRequest myLastShown;

  public static DiffManager getInstance() { return ourInstance; }

  public void showDiff(Project project, SimpleDiffRequest request) { myLastShown = request; }

  /** The comparison shown last, or null. */
  public SimpleDiffRequest getLastShown() { return myLastShown; }
}
