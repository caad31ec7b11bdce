package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers the JavaScript refactorings share.
 */
public final class JSRefactoringUtil {
  private JSRefactoringUtil() {
  }

  /** Whether the name may name a JavaScript declaration: an identifier by JavaScript's names validator, and no keyword. */
  public static boolean isValidIdentifier(@Nullable String name, @Nullable Project project) {
    NamesValidator validator = LanguageNamesValidation.INSTANCE.forLanguage(JavascriptLanguage.INSTANCE);
    return name != null && validator.isIdentifier(name, project) && !validator.isKeyword(name, project);
  }

  /** The element, or the first sibling after it (before it where not forward) that is no white space; null where none is. */
  @Nullable
  public static com.intellij.psi.PsiElement skipWhitespaces(@Nullable com.intellij.psi.PsiElement element, boolean forward) {
    while (element instanceof com.intellij.psi.PsiWhiteSpace) element = forward ? element.getNextSibling() : element.getPrevSibling();
    return element;
  }
}
