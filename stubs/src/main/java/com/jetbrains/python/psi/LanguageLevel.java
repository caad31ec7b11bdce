// Stand-in for the IDE's Python plug-in: the Python version a file is written for (this host reads Python 3).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public enum LanguageLevel {
  PYTHON27,
  PYTHON311;

  public boolean isPy3K() { return this != PYTHON27; }

  public boolean isPython2() { return this == PYTHON27; }

  public static LanguageLevel getDefault() { return PYTHON311; }

  /**
   * The element is ignored here, unlike the plug-in, which takes the level from the element's
   * file.
   */
  public static LanguageLevel forElement(PsiElement element) { return getDefault(); }
}
