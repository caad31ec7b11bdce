package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.lang.javascript.psi.impl.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter "T extends C = D" (also "K in T" of a mapped type).
 */
public class TypeScriptTypeParameterImpl extends JSElementImpl implements TypeScriptTypeParameter {
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.types.JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    // A new id on each call, tied to this element and its current name.
    return new com.intellij.lang.javascript.psi.types.TypeScriptTypeParser.TypeParameterGenericId(this, getName());
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.TypeScriptType getTypeConstraint() {
    // The type written after "extends", unwrapped from its constraint node; null without one.
    return wrapped(com.intellij.lang.typescript.TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.TypeScriptType getDefault() {
    // The type written after "=", unwrapped from its default node; null without one.
    return wrapped(com.intellij.lang.typescript.TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT);
  }

  /** The type inside the constraint or default node of the type. */
  @Nullable
  private com.intellij.lang.javascript.psi.ecma6.TypeScriptType wrapped(@NotNull com.intellij.psi.tree.IElementType wrapper) {
    // Only the first type child counts. A wrapper holding no type, as in an unfinished "T
    // extends", gives null.
    com.intellij.lang.ASTNode node = getNode().findChildByType(wrapper);
    if (node == null) return null;
    for (PsiElement child = node.getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptType) return (com.intellij.lang.javascript.psi.ecma6.TypeScriptType)child;
    }
    return null;
  }

  public TypeScriptTypeParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptTypeParameter(this);
  }

  @Override
  public String getName() {
    // Read from the node on each call, so a rename is seen at once.
    return JSPsiImplUtils.getName(getNode());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Renames in place and returns this same element.
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // Null when the parameter has no name token.
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }
}
