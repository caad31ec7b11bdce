package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base types of the project's types, written as their qualified names.
 */
public final class JSBaseTypesIndex {
  private JSBaseTypesIndex() { }

  /** The namespace (an instance type) a base type written in the index stands for; null for an empty entry. */
  @Nullable
  public static JSNamespace deserializeHierarchyElement(@Nullable String serializedType, boolean isStrict) {
    // Null and "" both give null rather than a namespace with an empty qualified name.
    if (serializedType == null || serializedType.isEmpty()) return null;
    // isStrict is passed through to the created namespace unchanged.
    return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(serializedType), JSContext.INSTANCE, null, isStrict);
  }

  /** The name under which the namespace's type hierarchy is looked up. */
  @NotNull
  public static String getTextForProcessingHierarchy(@NotNull JSNamespace namespace) {
    // The full dotted name, e.g. "a.b.C", in the text form that deserializeHierarchyElement takes.
    return namespace.getQualifiedName().getQualifiedName();
  }
}
