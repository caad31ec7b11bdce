package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element known by a qualified name.
 */
public interface JSQualifiedNamedElement extends JSNamedElement {
  /** Whether the declaration's qualified name is fixed by the code (a TypeScript or ActionScript declaration). */
  default boolean isNamespaceExplicitlyDeclared() {
    // False unless an implementation overrides it, so a TypeScript or ActionScript declaration
    // must override this to report a fixed qualified name.
    return false;
  }

  /** Whether it is exported by name ("export" before it); a declaration that cannot be exported is not. */
  default boolean isExported() {
    return false;
  }

  /** The name with the names of the namespaces, modules and classes it is declared in ("A.B.name"). */
  @Nullable
  String getQualifiedName();
}
