package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An ActionScript namespace declaration ("namespace ns").
 */
public interface JSNamespaceDeclaration extends JSQualifiedNamedElement {
}
