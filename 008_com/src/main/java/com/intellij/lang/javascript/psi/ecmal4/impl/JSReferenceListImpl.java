package com.intellij.lang.javascript.psi.ecmal4.impl;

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
 * An extends or implements list.
 */
public class JSReferenceListImpl extends JSElementImpl implements JSReferenceList {
  public JSReferenceListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public JSExpression[] getExpressions() {
    java.util.List<JSExpression> result = new java.util.ArrayList<>();
    // Members without an expression, as in unfinished code, are skipped. The result can therefore
    // be shorter than getMembers() and never holds null.
    for (com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember member : getMembers()) {
      if (member.getExpression() != null) result.add(member.getExpression());
    }
    // An empty list gives the shared empty array.
    return result.toArray(JSExpression.EMPTY_ARRAY);
  }
}
