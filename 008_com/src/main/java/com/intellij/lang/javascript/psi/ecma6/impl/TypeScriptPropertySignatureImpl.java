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
 * "name: T" in an object type.
 */
public class TypeScriptPropertySignatureImpl extends JSElementImpl implements TypeScriptPropertySignature {
  /** The name token of the node, or null. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    // Null when the node holds no name token.
    return com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.findNameIdentifier(node);
  }

  public TypeScriptPropertySignatureImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptPropertySignature(this);
  }

  @Override
  public String getName() {
    // Read from the node on each call; nothing is cached.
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
    // Null when the signature has no name token, so callers must check before use.
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }
}
