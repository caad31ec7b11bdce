package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (x in o)", "for (x of o)", "for each (x in o)".
 */
public interface JSForInStatement extends JSLoopStatement {
  boolean isForEach();

  boolean isForOf();

  @Nullable
  JSExpression getCollectionExpression();
}
