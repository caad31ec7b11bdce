package com.intellij.lang.javascript.psi.util;

/**
 * Tree helpers whose answers a dialect may change.
 */
public class JSPsiHelper {
  public static final JSPsiHelper INSTANCE = new JSPsiHelper();

  /**
   * Protected so a dialect can subclass. INSTANCE is the plain answer.
   */
  protected JSPsiHelper() { }
}
