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
 * "a" or "a as b" of an export.
 */
public class ES6ExportSpecifierImpl extends JSElementImpl implements ES6ExportSpecifier {
  /**
   * incompleteCode is not used here, so complete and incomplete code resolve the same way.
   */
  @NotNull
  @Override
  public com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    // Resolution lives in ES6ImportResolveUtil, which import specifiers share.
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.multiResolve(this);
  }

  @NotNull
  @Override
  public com.intellij.psi.ResolveResult[] resolveOverAliases() {
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.resolveOverAliases(this);
  }

  /**
   * This builds the element from its element type, as the JSElementImpl base does.
   */
  public ES6ExportSpecifierImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /**
   * This is the name token before any "as": "a" in "export {a as b}".
   */
  @Nullable
  @Override
  public String getReferenceName() {
    return JSPsiImplUtils.getName(getNode());
  }

  /** The name it is exported by. */
  @Nullable
  @Override
  public String getName() {
    return getDeclaredName();
  }

  /** Renames the exported declaration here: its name token (before any "as") gets the new text. */
  @Override
  public PsiElement setName(@NotNull String name) throws com.intellij.util.IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }
}
