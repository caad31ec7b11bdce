package com.intellij.lang.typescript.psi.impl;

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
 * "require("module")" of "import a = require("module")".
 */
public class TypeScriptExternalModuleReferenceImpl extends JSElementImpl {
  public TypeScriptExternalModuleReferenceImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The module as written, without quotes. */
  @Nullable
  public String getReferenceText() {
    // findChildByType takes the first child among the string literal token types; unquoting is
    // left to getNameFromIdentifier.
    ASTNode literal = findChildByType(JSTokenTypes.STRING_LITERALS);
    return JSPsiImplUtils.getNameFromIdentifier(literal);
  }
}
