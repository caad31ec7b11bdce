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
      // Locale.ROOT keeps the result free of the default locale: LET gives "let".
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

  /** What the statement declares, in order: its variables and destructuring patterns ("let [a, b] = c, d"). */
  @NotNull
  default PsiElement[] getDeclarations() {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    // Direct children only, in source order; "let [a, b] = c, d" yields the pattern, then d.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable || child instanceof JSDestructuringElement) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}
