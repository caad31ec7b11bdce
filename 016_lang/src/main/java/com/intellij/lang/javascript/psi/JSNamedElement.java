package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration with a name.
 */
public interface JSNamedElement extends com.intellij.psi.PsiNamedElement, com.intellij.psi.PsiNameIdentifierOwner, JSElement {
  @Nullable
  @Override
  String getName();

  /** The name token: the name identifier's node. */
  @Nullable
  default com.intellij.lang.ASTNode findNameIdentifier() {
    // Null whenever getNameIdentifier is null; otherwise the identifier's AST node.
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getNode() : null;
  }
  @Nullable
  PsiElement getNameIdentifier();
}
