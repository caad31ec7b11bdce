package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One namespace a name is looked up in, with its distance from the qualifier's own type in the type hierarchy (0 for the
 * type itself, 1 for its parent, ...).
 */
public final class JSContextLevel {
  @NotNull public final JSNamespace myNamespace;
  public final int myRelativeLevel;

  public JSContextLevel(@NotNull JSNamespace namespace, int relativeLevel) {
    myNamespace = namespace;
    myRelativeLevel = relativeLevel;
  }

  /** Whether the namespace is the global one (no qualified name, or the empty one). */
  public boolean isGlobal() {
    JSQualifiedName name = myNamespace.getQualifiedName();
    // Null and empty qualified names both mean global.
    return name == null || name.getQualifiedName().isEmpty();
  }

  /**
   * The file a local namespace belongs to; null for a global namespace.
   */
  @Nullable
  public PsiFile getScopeFile() {
    if (!myNamespace.isLocal()) return null;
    PsiElement scope = myNamespace.getLocalScope();
    // Null too for a local namespace that has no scope element.
    return scope != null ? scope.getContainingFile() : null;
  }

  /**
   * Whether the element can belong to this level: an element of a local namespace must be inside its scope.
   */
  public boolean isElementInScope(@NotNull PsiElement element, @NotNull PsiFile targetFile) {
    if (!myNamespace.isLocal()) return true;
    PsiElement scope = myNamespace.getLocalScope();
    // A local namespace without a scope element is taken to be the target file's.
    if (scope == null) return element.getContainingFile() == targetFile;
    // Inside the scope's subtree, or anywhere in the file when the scope is a file.
    return PsiTreeUtil.isAncestor(scope, element, false) || scope instanceof PsiFile && element.getContainingFile() == scope;
  }

  @Override
  public String toString() {
    // Namespace and level, e.g. "a.B@1".
    return myNamespace.getQualifiedName().getQualifiedName() + "@" + myRelativeLevel;
  }
}
