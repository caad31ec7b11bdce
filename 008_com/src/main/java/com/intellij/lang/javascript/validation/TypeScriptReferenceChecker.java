package com.intellij.lang.javascript.validation;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** TypeScript's rules on references the reference checker reports. */
public final class TypeScriptReferenceChecker {
  /**
   * Static rules only; never instantiated.
   */
  private TypeScriptReferenceChecker() { }

  /**
   * Whether a reference whose only result has the problem key counts as one an import can mend: there is a problem,
   * not one of visibility, and the element found (if any) is of another module than the reference.
   */
  public static boolean isAcceptableResolveKey(@NotNull JSReferenceExpression node, @Nullable String problemKey, @Nullable PsiElement element) {
    // No problem at all, or one of visibility, is never mendable by an import.
    if (problemKey == null || ArrayUtil.contains(problemKey, JSResolveResult.INSUFFICIENT_VISIBILITY_PROBLEM_KEYS)) return false;
    // An element in the reference's own module needs no import; a missing element is still
    // accepted.
    return element == null || !Objects.equals(ES6PsiUtil.findExternalModule(element), ES6PsiUtil.findExternalModule(node));
  }
}
