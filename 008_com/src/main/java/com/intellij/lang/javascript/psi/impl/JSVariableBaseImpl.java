package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What variables' trees tell without their elements: the name, whether the declaration is block scoped, the declared
 * type.
 */
public abstract class JSVariableBaseImpl {
  /** The nodes of plain names in expressions ("a", also "undefined"). */
  public static final com.intellij.psi.tree.TokenSet IDENTIFIER_TOKENS_SET =
    com.intellij.psi.tree.TokenSet.create(com.intellij.lang.javascript.JSElementTypes.REFERENCE_EXPRESSION);

  private JSVariableBaseImpl() { }

  /** The name token of a variable's node. */
  @Nullable
  public static ASTNode findVariableNameIdentifier(@NotNull ASTNode variable) {
    return JSPsiImplUtils.findNameIdentifier(variable);
  }

  /** Whether the variable's declaration is block scoped ("let", "const"), not function scoped ("var"). */
  public static boolean hasBlockScope(@NotNull ASTNode variable) {
    // The walk stops at the file, so a variable outside any var statement is not block scoped.
    for (PsiElement parent = variable.getPsi().getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parent instanceof JSVarStatement) {
        JSVarStatement.VarKeyword keyword = ((JSVarStatement)parent).getVarKeyword();
        // The first var statement up the tree decides. A statement without a keyword counts as not
        // block scoped, unlike in JSUseScopeProvider.
        return keyword != null && keyword != JSVarStatement.VarKeyword.VAR;
      }
    }
    return false;
  }

  /** The type the variable's declaration writes (": T" in TypeScript), or null. */
  @Nullable
  public static JSType doGetExplicitlyDeclaredType(@NotNull JSVariable variable) {
    JSTypeDeclaration typeElement = variable.getTypeElement();
    // Only a written type counts; no written type gives null, and the doc comment is not read.
    return typeElement != null ? typeElement.getJSType() : null;
  }
}
