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
 * "import a = require("m")" or "import a = B.C".
 */
public class TypeScriptImportStatementImpl extends JSStatementImpl {
  /** The name token of an "import a = ..." node. */
  @org.jetbrains.annotations.Nullable
  public static com.intellij.lang.ASTNode findNameIdentifier(@org.jetbrains.annotations.NotNull com.intellij.lang.ASTNode node) {
    // This is static and works on the bare AST node, so callers can find the name token without
    // the PSI element.
    return com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.findNameIdentifier(node);
  }

  public TypeScriptImportStatementImpl(@NotNull IElementType elementType) {
    // Built from the element type alone. The statement has no stub constructor.
    super(elementType);
  }
}
