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
 * ";" alone.
 */
public class JSEmptyStatementImpl extends JSStatementImpl implements com.intellij.lang.javascript.psi.JSEmptyStatement {
  /**
   * Built from the element type alone. It reads nothing from its children and adds no accessor or
   * visitor hook of its own.
   */
  public JSEmptyStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
