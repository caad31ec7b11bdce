package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A class name in ActionScript text (metadata, MXML attributes): it may be limited to subclasses and to qualified names. */
public class ActionScriptTextReference extends JSTextReference {
  /**
   * Null means no base class is required. The array is stored as passed, not copied, so a caller
   * that changes it later changes this reference's limit too.
   */
  @Nullable private final String[] myBaseClassFqns;
  private final boolean myOnlyFqns;

  public ActionScriptTextReference(@NotNull JSReferenceSet set, @NotNull String s, @NotNull TextRange range,
                                   @Nullable String[] baseClassFqns, boolean onlyFqns) {
    super(set, s, range);
    myBaseClassFqns = baseClassFqns;
    // Only stored here; this class does not enforce the flag.
    myOnlyFqns = onlyFqns;
  }

  /** The classes the named class must extend, or null. */
  @Nullable
  public String[] getBaseClassFqns() {
    return myBaseClassFqns;
  }

  /** Whether only fully qualified names are accepted. */
  public boolean isOnlyFqns() {
    return myOnlyFqns;
  }
}
