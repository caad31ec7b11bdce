package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An ActionScript package as a whole (all its declarations).
 */
public interface JSPackage extends JSQualifiedNamedElement {
}
