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
 * A parameter written as a pattern.
 */
public class JSDestructuringParameterImpl extends JSElementImpl implements JSDestructuringParameter {
  public JSDestructuringParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** A pattern has no name of its own. */
  @Nullable
  @Override
  public String getName() {
    return null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getSimpleType() {
    // The type comes only from a written annotation; nothing is inferred from the default value.
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getTypeElement();
    return typeElement != null ? typeElement.getJSType() : null;
  }

  /** The written type: as {@link #getSimpleType()}. */
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    return getSimpleType();
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSParameterTypeDecorator getTypeDecorator() {
    // The last argument is true only when a type annotation is actually written.
    return new com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl(null, getSimpleType(), isOptional(), isRest(),
                                                                                     getTypeElement() != null);
  }

  @Override
  public boolean isRest() {
    // It is a rest parameter when "..." is a direct child.
    return findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  /** The default value after "=". */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSExpression getInitializer() {
    ASTNode eq = findChildByType(JSTokenTypes.EQ);
    // The search starts after "=", so parts of the pattern before it are never returned. Without
    // "=", the result is null.
    for (com.intellij.psi.PsiElement child = eq != null ? eq.getPsi().getNextSibling() : null; child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.javascript.psi.JSExpression) return (com.intellij.lang.javascript.psi.JSExpression)child;
    }
    return null;
  }

  @Override
  public boolean isOptional() {
    // The parameter is optional exactly when it has an "=" default as a direct child.
    return findChildByType(JSTokenTypes.EQ) != null;
  }
}
