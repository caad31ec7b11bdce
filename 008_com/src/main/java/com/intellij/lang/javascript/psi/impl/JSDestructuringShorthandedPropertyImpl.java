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
 * "name" in an object pattern.
 */
public class JSDestructuringShorthandedPropertyImpl extends JSElementImpl implements JSDestructuringShorthandedProperty {
  public JSDestructuringShorthandedPropertyImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public String getName() {
    // The name is the child variable's name, or null when there is no variable.
    com.intellij.lang.javascript.psi.JSVariable variable = getDestructuringElement();
    return variable != null ? variable.getName() : null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSVariable getDestructuringElement() {
    // Returns the first variable child.
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSVariable.class);
  }
}
