package com.intellij.lang.javascript.psi.resolve.context;

/** Evaluation in a static context: the type found is taken as the class or function itself, not its instances. */
public final class JSApplyStaticContextElement implements JSApplyContextElement {
  public static final JSApplyStaticContextElement INSTANCE = new JSApplyStaticContextElement();

  /**
   * The constructor is private, so INSTANCE is the only object and callers can compare with ==.
   */
  private JSApplyStaticContextElement() {
  }
}
