package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable declaration statement (var, let, const).
 */
public interface JSVarStatement extends JSStatement {
  enum VarKeyword {
    VAR, LET, CONST;

    /** The keyword as written ("var", "let", "const"). */
    @NotNull
    public String getText() {
      return name().toLowerCase(java.util.Locale.ROOT);
    }
  }

  @NotNull
  JSVariable[] getVariables();

  /** The variables, read from stubs where the tree is not loaded (here: the same as getVariables). */
  default JSVariable[] getStubSafeVariables() {
    return getVariables();
  }

  @Nullable
  VarKeyword getVarKeyword();
}
