package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a use of a variable or property reads it, writes it or both.
 */
public class JSReadWriteAccessDetector extends ReadWriteAccessDetector {
  public static final JSReadWriteAccessDetector ourInstance = new JSReadWriteAccessDetector();

  /**
   * Written: the target of "=" (also "for (x in/of ...)"); both: the target of a compound assignment or of ++/--;
   * read: any other place.
   */
  @NotNull
  public Access getExpressionAccess(@NotNull PsiElement expression) {
    PsiElement element = expression;
    PsiElement parent = element.getParent();
    // Climb out of parentheses so "(x) = 1" and "(x)++" still find the target.
    while (parent instanceof JSParenthesizedExpression) {
      element = parent;
      parent = parent.getParent();
    }
    // A target written inside a definition expression is judged by that wrapper's place.
    if (parent instanceof JSDefinitionExpression) {
      element = parent;
      parent = parent.getParent();
    }
    // Only the first child, the left side, is written; the right side falls through to read.
    if (parent instanceof JSAssignmentExpression && element == parent.getFirstChild()) {
      IElementType sign = ((JSAssignmentExpression)parent).getOperationSign();
      // A missing sign is taken as plain "=".
      return sign == null || sign == JSTokenTypes.EQ ? Access.Write : Access.ReadWrite;
    }
    if (parent instanceof JSPrefixExpression || parent instanceof JSPostfixExpression) {
      IElementType sign = parent instanceof JSPrefixExpression ? ((JSPrefixExpression)parent).getOperationSign()
                                                               : ((JSPostfixExpression)parent).getOperationSign();
      // Other unary operators, such as "-x" or "!x", only read.
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) return Access.ReadWrite;
    }
    // The for-in/of variable counts as written only when reached through its definition
    // expression.
    if (parent instanceof JSForInStatement && element != expression && element instanceof JSDefinitionExpression) return Access.Write;
    return Access.Read;
  }

  /** The uses of the JavaScript language's (and its dialects') elements. */
  @Override
  public boolean isReadWriteAccessible(@NotNull PsiElement element) {
    return element.getLanguage().isKindOf(com.intellij.lang.javascript.JavascriptLanguage.INSTANCE);
  }

  /** The access of the reference to the element. */
  @NotNull
  public Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference) {
    // Only where the reference sits matters; the referenced element is not looked at.
    return getExpressionAccess(reference.getElement());
  }
}
