package com.intellij.sql.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What "extract variable" needs of a dialect with procedural code: the declaration of a variable
 * (with or without its initializer), the type written in one, and where declarations go in a
 * block.
 */
public abstract class SqlExtractVariableHelper {
  /**
   * A declaration of the variable of the type, or null when the dialect cannot write one.
   */
  @Nullable
  public abstract PsiElement createDeclaration(@NotNull Project project, @NotNull String name, @NotNull String type);

  /**
   * A statement that gives the variable the value of the expression text.
   */
  @Nullable
  public abstract PsiElement createInitializerDeclaration(@NotNull Project project, @NotNull String name, @NotNull String text);

  /**
   * The type written in a declaration this helper made.
   */
  @Nullable
  public abstract SqlTypeElement getTypeElement(@NotNull PsiElement target);

  /**
   * Puts the declaration in the block's declarations; the added element.
   */
  @NotNull
  public abstract PsiElement addDeclaration(@NotNull PsiElement declaration, @NotNull PsiElement block);
}
