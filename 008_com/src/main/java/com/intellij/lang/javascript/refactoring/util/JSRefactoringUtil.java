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

  /** The field an accessor's name stands for: the code style's field prefix put before the name. */
  public static String transformAccessorNameToPropertyName(String name, com.intellij.psi.PsiElement context) {
    return com.intellij.lang.javascript.formatter.JSCodeStyleSettings.getSettings(context).FIELD_PREFIX + name;
  }

  /** The accessor's name for a variable's name: the code style's field prefix taken off, the property prefix put on. */
  public static String transformVarNameToAccessorName(String name, com.intellij.psi.PsiElement context) {
    com.intellij.lang.javascript.formatter.JSCodeStyleSettings settings = com.intellij.lang.javascript.formatter.JSCodeStyleSettings.getSettings(context);
    String fieldPrefix = settings.FIELD_PREFIX;
    String bare = !fieldPrefix.isEmpty() && name.startsWith(fieldPrefix) ? name.substring(fieldPrefix.length()) : name;
    return settings.PROPERTY_PREFIX + bare;
  }

  /** Writes the return type (": type") after the function's parameters, in place of the one it has. */
  public static void setFunctionReturnType(@org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSFunction function, @org.jetbrains.annotations.NotNull String typeText) {
    com.intellij.lang.javascript.psi.JSFunction typed = com.intellij.lang.javascript.psi.impl.JSChangeUtil.createStatementPsiFromTextWithContext(
      "function f(): " + typeText + " {}", function, com.intellij.lang.javascript.psi.JSFunction.class);
    if (typed == null || typed.getReturnTypeElement() == null || typed.getParameterList() == null) return;
    com.intellij.psi.PsiElement oldType = function.getReturnTypeElement();
    if (oldType != null) {
      oldType.replace(typed.getReturnTypeElement());
    }
    else if (function.getParameterList() != null) {
      function.addRangeAfter(typed.getParameterList().getNextSibling(), typed.getReturnTypeElement(), function.getParameterList());
    }
  }
}
