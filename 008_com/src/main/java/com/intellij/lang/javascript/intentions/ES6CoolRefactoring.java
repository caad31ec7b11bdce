package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the inspections and intentions that turn code into ECMAScript 6 forms (template strings, for-of, arrow functions, ...):
 * they apply only where the code's dialect has them.
 */
public interface ES6CoolRefactoring {
  static boolean isEs6Compatible(@NotNull PsiElement element) {
    // The element's dialect decides; code in a dialect without these forms is left as it is.
    return DialectDetector.isES6(element);
  }
}
