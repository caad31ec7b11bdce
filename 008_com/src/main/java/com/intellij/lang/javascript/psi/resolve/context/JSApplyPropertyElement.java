package com.intellij.lang.javascript.psi.resolve.context;

import org.jetbrains.annotations.NotNull;

/** Evaluation of a property access: the type found is replaced by the type of its property of this name. */
public class JSApplyPropertyElement implements JSApplyContextElement {
  /**
   * Never null. The destructuring subclass passes "null" for a nameless property rather than null.
   */
  @NotNull private final String myName;

  public JSApplyPropertyElement(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
