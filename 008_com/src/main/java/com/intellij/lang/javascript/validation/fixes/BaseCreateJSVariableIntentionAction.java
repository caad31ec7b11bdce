package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.JSBundle;
import org.jetbrains.annotations.NotNull;

/** Base of the fixes that create a variable, constant, field or property for an unresolved name. */
public abstract class BaseCreateJSVariableIntentionAction extends BaseCreateFix {
  /**
   * The name as written in the unresolved reference.
   */
  protected final String myReferencedName;
  /** Whether what is created is a property (of an object literal or a qualifier's object) rather than a variable. */
  protected boolean myIsProperty;

  protected BaseCreateJSVariableIntentionAction(String referencedName) {
    myReferencedName = referencedName;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // One family for every kind created, so the fixes group together.
    return JSBundle.message("javascript.create.variable.intention.family");
  }
}
