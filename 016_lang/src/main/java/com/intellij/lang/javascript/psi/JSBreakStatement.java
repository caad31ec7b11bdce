package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "break [label]".
 */
public interface JSBreakStatement extends JSStatementWithLabelReference {
  /** The statement the label names, else the innermost loop or switch. */
  @Nullable
  default JSStatement getStatementToBreak() {
    String label = getLabel();
    // The walk stops at the enclosing function or file, so a break never targets a statement
    // outside its function.
    for (com.intellij.psi.PsiElement parent = getParent(); parent != null && !(parent instanceof JSFunction) && !(parent instanceof com.intellij.psi.PsiFile); parent = parent.getParent()) {
      if (label != null) {
        // With a label, loops and switches are passed over, and the labeled statement's body is
        // returned, not the label.
        if (parent instanceof JSLabeledStatement && label.equals(((JSLabeledStatement)parent).getLabel())) return ((JSLabeledStatement)parent).getStatement();
      }
      else if (parent instanceof JSLoopStatement || parent instanceof JSSwitchStatement) {
        return (JSStatement)parent;
      }
    }
    // Null when no target is found before that boundary.
    return null;
  }

}
