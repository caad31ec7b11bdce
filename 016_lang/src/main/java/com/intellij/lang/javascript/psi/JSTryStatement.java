package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "try block catch finally".
 */
public interface JSTryStatement extends JSStatement {
  /** The block after "try". */
  @Nullable
  default JSStatement getStatement() {
    // The try block is the first statement child; it stands before the catch blocks and "finally".
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSStatement) return (JSStatement)child;
    }
    return null;
  }

  @NotNull
  default JSCatchBlock[] getAllCatchBlocks() {
    // All catch blocks in source order; an empty array when there are none.
    java.util.List<JSCatchBlock> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSCatchBlock) result.add((JSCatchBlock)child);
    }
    return result.toArray(new JSCatchBlock[0]);
  }

  /** The block after "finally". */
  @Nullable
  default JSStatement getFinallyStatement() {
    // The finally block is the first statement after the "finally" leaf, so the try block before
    // it never matches.
    boolean afterFinally = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only a leaf counts, so a "finally" inside a nested element is not taken.
      if (child.getFirstChild() == null && "finally".equals(child.getText())) afterFinally = true;
      else if (afterFinally && child instanceof JSStatement) return (JSStatement)child;
    }
    return null;
  }

}
