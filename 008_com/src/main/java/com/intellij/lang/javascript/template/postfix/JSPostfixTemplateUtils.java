package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The expression selectors of JavaScript's postfix templates: the expressions that end where the template's key was typed, from
 * the innermost one up to the statement holding them.
 */
public final class JSPostfixTemplateUtils {
  private JSPostfixTemplateUtils() { }

  /** An expression a postfix template may take: a JavaScript expression. */
  public static final Condition<PsiElement> DEFAULT_FILTER = element -> element instanceof JSExpression;

  /** Every expression ending at the offset, the innermost first. */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset() {
    return selector(DEFAULT_FILTER, false);
  }

  /** Every expression ending at the offset that passes the condition, the innermost first. */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset(@NotNull Condition<PsiElement> condition) {
    return selector(condition, false);
  }

  /** The outermost expression ending at the offset that passes the condition. */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorTopmost(@NotNull Condition<PsiElement> condition) {
    return selector(condition, true);
  }

  /**
   * The selector's expressions where the dialect of the place has the feature (and they pass the condition, where one is given);
   * none elsewhere.
   */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorWithFeature(@NotNull PostfixTemplateExpressionSelector selector,
                                                                      @NotNull JSLanguageFeature feature,
                                                                      @Nullable Condition<PsiElement> condition) {
    return (context, document, offset) -> {
      // Where the dialect lacks the feature the wrapped selector is not asked at all.
      if (!DialectDetector.hasFeature(context, feature)) return new ArrayList<>();
      // Copied so that removeIf works on a list of our own.
      List<PsiElement> result = new ArrayList<>(selector.getExpressions(context, document, offset));
      if (condition != null) result.removeIf(element -> !condition.value(element));
      return result;
    };
  }

  private static PostfixTemplateExpressionSelector selector(@NotNull Condition<PsiElement> condition, boolean topmostOnly) {
    return (context, document, offset) -> {
      List<PsiElement> result = new ArrayList<>();
      // Only elements ending exactly where the context ends are taken. With the context b in a +
      // b, both b and a + b end at the same offset, so both are taken, b first.
      int end = context.getTextRange().getEndOffset();
      // The walk stops below the enclosing statement or file; neither of those is ever offered.
      for (PsiElement element = context; element != null && !(element instanceof JSStatement) && !(element instanceof PsiFile);
           element = element.getParent()) {
        // Break, not continue: once an ancestor ends later, every ancestor above it does too.
        if (element.getTextRange().getEndOffset() != end) break;
        if (condition.value(element)) result.add(element);
      }
      // The last element is the outermost; copying gives callers a list of their own.
      if (topmostOnly && result.size() > 1) return new ArrayList<>(result.subList(result.size() - 1, result.size()));
      return result;
    };
  }
}
