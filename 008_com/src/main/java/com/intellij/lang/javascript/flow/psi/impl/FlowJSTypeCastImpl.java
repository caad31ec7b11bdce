package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flow's type cast "(expression: Type)": the expression taken as of the type written after the colon.
 */
public class FlowJSTypeCastImpl extends JSExpressionImpl {
  public FlowJSTypeCastImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The type the cast gives its expression, or null when none is written. */
  @Nullable
  public JSTypeDeclaration getResultType() {
    // The first direct child that is a JSTypeDeclaration, or null when the parse gave none.
    return findChildByClass(JSTypeDeclaration.class);
  }
}
