// Stand-in for the host IDE's platform: one annotating pass over a file.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

public class AnnotationSession {
  /**
   * Drops the file; the platform keeps it.
   */
  public AnnotationSession(PsiFile file) { }
}
