package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSNamespace extends JSType {
  /** The namespace's dotted name (empty for the top level). */
  @NotNull
  JSQualifiedName getQualifiedName();

  /** Whether the name is local to a scope (a function's or a module's) rather than global. */
  boolean isLocal();

  /** The scope a local name belongs to; null for a global one. */
  @Nullable
  PsiElement getLocalScope();

  /** Whether the namespace stands for the static side (the class or function itself) or for instances. */
  @NotNull
  JSContext getJSContext();
}
