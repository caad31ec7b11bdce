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
 * "name: value" (or a shorthand "name") of an object literal.
 */
public class JSPropertyImpl extends JSElementImpl implements JSProperty {
  /** The name token of the node, or null. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    return JSPsiImplUtils.findNameIdentifier(node);
  }

  public JSPropertyImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // The type comes only from the doc comment's "@type". The value's own type is not consulted
    // here.
    return JSDeclarationImplUtil.getDocType(this, com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType.TYPE);
  }

  /** A property "name: value" is no accessor. */
  @Override
  public boolean isGetProperty() {
    return false;
  }

  @Override
  public boolean isSetProperty() {
    return false;
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSProperty(this);
  }

  @Override
  public String getName() {
    // The name is read from the name token, so a string key "'a-b'" gives a-b without quotes.
    return JSPsiImplUtils.getName(getNode());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }

  @Nullable
  @Override
  public JSExpression getValue() {
    // The value is the first expression child, so "a: 1" gives 1. It is null when the property has
    // no expression child.
    return findChildByClass(JSExpression.class);
  }
}
