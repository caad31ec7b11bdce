package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An element known by a qualified name.
 */
public interface JSQualifiedNamedElement extends JSElement {
}
