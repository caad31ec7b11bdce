package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the statements of the JavaScript tree.
 */
public class JSStatementImpl extends JSElementImpl implements JSStatement {
  public JSStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    // Subclasses override this with their own hook; a statement without one reaches
    // visitJSStatement.
    visitor.visitJSStatement(this);
  }
}
