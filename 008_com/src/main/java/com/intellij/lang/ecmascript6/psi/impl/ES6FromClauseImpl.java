package com.intellij.lang.ecmascript6.psi.impl;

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
 * "from "module"".
 */
public class ES6FromClauseImpl extends JSElementImpl implements ES6FromClause {
  /**
   * The module text comes from getReferenceText; what it resolves to is decided in
   * ES6ImportResolveUtil.
   */
  @NotNull
  @Override
  public java.util.Collection<com.intellij.psi.PsiElement> resolveReferencedElements() {
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.resolveFromClause(this);
  }

  public ES6FromClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public String getReferenceText() {
    // This is null while the clause has no literal yet, as in "from" alone; otherwise it is the
    // first literal child's value.
    JSLiteralExpression literal = findChildByClass(JSLiteralExpression.class);
    return literal == null ? null : literal.getStringValue();
  }
}
