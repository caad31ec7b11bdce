package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** Whether evaluating an expression may change the program's state (so the debugger must not evaluate it on its own). */
public final class SideEffectChecker {
  private SideEffectChecker() { }

  /** The element or one below it calls a function (or a constructor), assigns, increments, decrements or deletes. */
  public static boolean mayHaveSideEffects(PsiElement element) {
    // Any call counts, whatever it calls. Every postfix expression counts, since its operators are
    // ++ and --.
    if (element instanceof JSCallExpression || element instanceof JSAssignmentExpression || element instanceof JSPostfixExpression) return true;
    if (element instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)element).getOperationSign();
      // Other prefix operators do not count by themselves. Their operand is still checked below.
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS || sign == JSTokenTypes.DELETE_KEYWORD) return true;
    }
    // All children are checked, tokens included. A call inside a nested function's body counts
    // too.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (mayHaveSideEffects(child)) return true;
    }
    return false;
  }
}
