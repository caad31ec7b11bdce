package com.intellij.lang.javascript.findUsages;

/**
 * The access detection of the dialects that add nothing to JavaScript's.
 */
public class JSDefaultReadWriteAccessDetector implements JSDialectSpecificReadWriteAccessDetector {
  /**
   * One shared instance; the class holds no state.
   */
  public static final JSDefaultReadWriteAccessDetector INSTANCE = new JSDefaultReadWriteAccessDetector();
}
