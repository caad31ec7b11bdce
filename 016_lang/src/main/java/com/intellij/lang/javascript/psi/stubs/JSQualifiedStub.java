package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a declaration known by its name and qualified name.
 */
public interface JSQualifiedStub<T extends PsiElement> extends StubElement<T> {
  @Nullable
  String getName();

  /**
   * The namespace followed by the name: namespace "a.b" and name "c" give "a.b.c". Either name may
   * be null, so callers must check.
   */
  @Nullable
  String getQualifiedName();

  /** The qualified name without the declaration's own name ("a.b" of "a.b.c"), or null. */
  @Nullable
  com.intellij.lang.javascript.psi.JSQualifiedName getNamespace();

  /** Whether the code itself gives the declaration its namespace (TypeScript's modules and top level). */
  boolean isNamespaceExplicitlyDeclared();

  /** The namespace (as a type) the declaration is a member of. */
  com.intellij.lang.javascript.psi.JSNamespace getJSNamespace();
}
