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
 * A parameter of a TypeScript function.
 */
public class TypeScriptParameterImpl extends JSParameterImpl implements TypeScriptParameter {
  public TypeScriptParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** A parameter property ("constructor(public radius: number)") is an instance member of the constructor's class. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    // Only a parameter property gets the instance context, so its type is looked up like a field
    // of the class. Every other parameter keeps the inherited context.
    return com.intellij.lang.typescript.psi.TypeScriptPsiUtil.isFieldParameter(this) ? com.intellij.lang.javascript.psi.types.JSContext.INSTANCE
                                                                                     : super.getJSContext();
  }
}
