package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Variables that have an initializer, whose type the initializer gives; the type is written out as code.
 */
public class JSVariablesWithInitializerPredicate {
  /** The type as it is written in code where the element stands (the text of a type annotation). */
  @NotNull
  public static String formatType(@NotNull JSType type, @NotNull PsiElement context) {
    // CODE asks for the type as source text, so the result can go where a type annotation is
    // written.
    return type.getTypeText(JSType.TypeTextFormat.CODE);
  }
}
