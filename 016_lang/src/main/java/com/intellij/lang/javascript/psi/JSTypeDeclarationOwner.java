package com.intellij.lang.javascript.psi;

/**
 * An element whose type can be written in the code (a variable, a parameter, a functions return type).
 */
public interface JSTypeDeclarationOwner extends JSElement {
}
