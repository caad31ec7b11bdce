package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.Nullable;

/** An ActionScript conditional compilation variable in front of a declaration ("CONFIG::debug function f()"). */
public interface JSConditionalCompileVariableReference extends JSElement {
  /** The variable's reference ("CONFIG::debug"). */
  @Nullable
  JSReferenceExpression getExpression();
}
