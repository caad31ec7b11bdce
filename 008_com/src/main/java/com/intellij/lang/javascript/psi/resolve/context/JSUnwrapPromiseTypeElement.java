package com.intellij.lang.javascript.psi.resolve.context;

/** Evaluation under "await": the type found is replaced by what its promise resolves to. */
public final class JSUnwrapPromiseTypeElement implements JSApplyContextElement {
  public static final JSUnwrapPromiseTypeElement INSTANCE = new JSUnwrapPromiseTypeElement();

  /**
   * Only INSTANCE exists, so an identity check is enough to recognise this element.
   */
  private JSUnwrapPromiseTypeElement() {
  }
}
