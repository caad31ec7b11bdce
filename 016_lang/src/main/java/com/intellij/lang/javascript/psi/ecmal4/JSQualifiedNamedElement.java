package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element known by a qualified name.
 */
public interface JSQualifiedNamedElement extends JSNamedElement {
  /** The name with the names of the namespaces, modules and classes it is declared in ("A.B.name"). */
  @Nullable
  String getQualifiedName();
}
