package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pattern of a variable declaration with its initializer.
 */
public class JSDestructuringElementImpl extends JSStatementImpl implements JSDestructuringElement {
  public JSDestructuringElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSDestructuringElement(this);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSDestructuringContainer getTarget() {
    // The target is the first pattern child, or null when none is present.
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSDestructuringContainer.class);
  }

  /** The expression after "=". */
  @Nullable
  @Override
  public JSExpression getInitializer() {
    // Only expressions after "=" count, so nothing inside the pattern is taken as the initializer.
    // Without "=", the result is null.
    boolean afterEq = false;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == com.intellij.lang.javascript.JSTokenTypes.EQ) afterEq = true;
      else if (afterEq && child.getPsi() instanceof JSExpression) return (JSExpression)child.getPsi();
    }
    return null;
  }

  @Nullable
  @Override
  public String getName() {
    // A pattern binds several names, so the element has no single name of its own.
    return null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // The type comes only from a written annotation; without one the result is null, even when
    // there is an initializer.
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getTypeElement();
    return typeElement != null ? typeElement.getJSType() : null;
  }
}
