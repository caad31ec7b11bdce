package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the expressions of the JavaScript tree.
 */
public class JSExpressionImpl extends JSElementImpl implements JSExpression {
  public JSExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /**
   * Subclasses override this to call their own visitor method. This is the fallback for
   * expressions without one.
   */
  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSExpression(this);
  }

  /** Replaces this expression in the tree by the other one; the element put in its place. */
  public JSExpression replace(JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }
}
