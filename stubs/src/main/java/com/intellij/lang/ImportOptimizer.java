// Stand-in for the host IDE's platform: sorts and cleans a file's imports (extension point lang.importOptimizer).
package com.intellij.lang;

import com.intellij.psi.PsiFile;

public interface ImportOptimizer {
  /** Whether it handles the file. */
  boolean supports(PsiFile file);

  /** Prepares the change of the file (read action); running it applies the change (write action). */
  Runnable processFile(PsiFile file);
}
