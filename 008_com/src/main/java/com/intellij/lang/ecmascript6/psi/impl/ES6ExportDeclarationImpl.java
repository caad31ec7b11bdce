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
 * "export { ... } [from "module"]", "export * from "module"".
 */
public class ES6ExportDeclarationImpl extends JSStatementImpl implements ES6ExportDeclaration {
  public ES6ExportDeclarationImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitES6ExportDeclaration(this);
  }

  @NotNull
  @Override
  public ES6ExportSpecifier[] getExportSpecifiers() {
    java.util.List<ES6ExportSpecifier> result = new java.util.ArrayList<>();
    // Only the direct children of NAMED_EXPORTS are collected. "export * from "m"" has none and
    // yields an empty array.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6NamedExportsImpl) {
        for (PsiElement specifier = child.getFirstChild(); specifier != null; specifier = specifier.getNextSibling()) {
          if (specifier instanceof ES6ExportSpecifier) result.add((ES6ExportSpecifier)specifier);
        }
      }
    }
    return result.toArray(new ES6ExportSpecifier[0]);
  }

  @Nullable
  @Override
  public ES6FromClause getFromClause() {
    // Null for a local "export { a }" with no module.
    return findChildByClass(ES6FromClause.class);
  }
}
