package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The modifiers of a declaration.
 */
public interface JSAttributeList extends JSElement {
  enum AccessType {
    PUBLIC
  }
}
