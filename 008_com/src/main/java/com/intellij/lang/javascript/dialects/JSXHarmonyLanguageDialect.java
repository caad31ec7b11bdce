package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;

import org.jetbrains.annotations.NotNull;

/**
 * ECMAScript 6 with JSX (XML-like element literals, as React writes them).
 */
public class JSXHarmonyLanguageDialect extends JSLanguageDialect {
  public JSXHarmonyLanguageDialect(@NotNull String id, @NotNull DialectOptionHolder optionHolder, @NotNull String fileExtension,
                                   JSLanguageDialect... included) {
    super(id, optionHolder, fileExtension, included);
  }

  /** Whether every reference in the JSX literal (its tag names, ...) resolves; true also when it has none. */
  public static boolean areReferencesResolvedOrEmpty(@NotNull com.intellij.lang.javascript.psi.JSXmlLiteralExpression expression) {
    // Every element under the literal is checked, so one unresolved name anywhere inside gives
    // false.
    for (com.intellij.psi.PsiElement element : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(expression, com.intellij.psi.PsiElement.class)) {
      for (com.intellij.psi.PsiReference reference : element.getReferences()) {
        // Soft references may stay unresolved without making the result false.
        if (!reference.isSoft() && reference.resolve() == null) return false;
      }
    }
    return true;
  }

  /** Whether the expression makes a React component class: a call of React.createClass or createReactClass. */
  public static boolean isReactComponent(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement expression) {
    if (!(expression instanceof com.intellij.lang.javascript.psi.JSCallExpression)) return false;
    com.intellij.lang.javascript.psi.JSExpression callee = ((com.intellij.lang.javascript.psi.JSCallExpression)expression).getMethodExpression();
    if (!(callee instanceof com.intellij.lang.javascript.psi.JSReferenceExpression)) return false;
    String name = ((com.intellij.lang.javascript.psi.JSReferenceExpression)callee).getReferenceName();
    // Only the called name is compared, not what qualifies it. "React.createClass({...})",
    // "x.createClass()" and a bare "createReactClass()" all count.
    return "createClass".equals(name) || "createReactClass".equals(name);
  }
}
