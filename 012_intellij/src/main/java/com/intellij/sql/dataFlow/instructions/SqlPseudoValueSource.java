package com.intellij.sql.dataFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Where a value a flow graph tracks comes from: an element of the code, or something the graph
 * stands for itself (a parameter's value on entry).
 */
public abstract class SqlPseudoValueSource {
  /**
   * The private constructor lets only the nested classes extend it, so a source is always either
   * Psi or Implicit.
   */
  private SqlPseudoValueSource() {
  }

  /**
   * A value an element of the code gives.
   */
  public static final class Psi extends SqlPseudoValueSource {
    private final PsiElement myElement;

    public Psi(@NotNull PsiElement element) {
      myElement = element;
    }

    public @NotNull PsiElement getElement() {
      return myElement;
    }
  }

  /**
   * A value no element gives (a parameter on entry, a value the database sets).
   */
  public static final class Implicit extends SqlPseudoValueSource {
    private final String myDescription;

    public Implicit(@NotNull String description) {
      // The description is text only; no element or other value stands behind it.
      myDescription = description;
    }

    public @NotNull String getDescription() {
      return myDescription;
    }
  }
}
