package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "continue [label]".
 */
public interface JSContinueStatement extends JSStatementWithLabelReference {
  /** The statement the label names, else the innermost loop. */
  @Nullable
  default JSStatement getStatementToContinue() {
    String label = getLabel();
    // The walk stops at the enclosing function or file, so a continue never targets a loop outside
    // its own function.
    for (com.intellij.psi.PsiElement parent = getParent(); parent != null && !(parent instanceof JSFunction) && !(parent instanceof com.intellij.psi.PsiFile); parent = parent.getParent()) {
      if (label != null) {
        // With a label, only a labeled statement of that name counts, and the loops in between are
        // passed over.
        if (parent instanceof JSLabeledStatement && label.equals(((JSLabeledStatement)parent).getLabel())) return ((JSLabeledStatement)parent).getStatement();
      }
      else if (parent instanceof JSLoopStatement) {
        return (JSStatement)parent;
      }
    }
    return null;
  }

}
