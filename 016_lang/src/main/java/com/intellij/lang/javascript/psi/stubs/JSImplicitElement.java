package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An element that the code defines without writing it as a declaration, known by its qualified name.
 */
public interface JSImplicitElement extends JSElement {
  String getQualifiedName();
}
