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

import com.intellij.lang.javascript.psi.JSElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "export = expression".
 */
public class TypeScriptExportAssignmentImpl extends JSStatementImpl implements com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment {
  public TypeScriptExportAssignmentImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptExportAssignment(this);
  }

  @Nullable
  @Override
  public JSExpression getExpression() {
    // Returns the first expression child. It is null while the code after "export =" is missing or
    // is not an expression.
    return findChildByClass(JSExpression.class);
  }
}
