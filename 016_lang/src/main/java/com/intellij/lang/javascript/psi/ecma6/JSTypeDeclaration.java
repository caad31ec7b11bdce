package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A type written in the code, such as a type argument.
 */
public interface JSTypeDeclaration extends JSElement {
  JSTypeDeclaration[] EMPTY_ARRAY = new JSTypeDeclaration[0];
}
