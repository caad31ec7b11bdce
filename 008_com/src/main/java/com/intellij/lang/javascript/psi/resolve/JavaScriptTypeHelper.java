package com.intellij.lang.javascript.psi.resolve;

/**
 * The type helper of JavaScript: what JSTypeHelper does.
 */
public class JavaScriptTypeHelper extends JSTypeHelper {
  /**
   * One shared instance made when the class loads; getInstance always returns it.
   */
  private static final JavaScriptTypeHelper INSTANCE = new JavaScriptTypeHelper();

  public static JavaScriptTypeHelper getInstance() {
    return INSTANCE;
  }
}
