package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * "new Constructor(arguments)".
 */
public class JSNewExpressionImpl extends JSCallExpressionImpl implements JSNewExpression {
  public JSNewExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    // Visitors get their own callback for "new", even though this class extends the call
    // expression.
    visitor.visitJSNewExpression(this);
  }
}
