package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An entry of an "extends" or "implements" list.
 */
public interface JSReferenceListMember extends com.intellij.lang.javascript.psi.JSElement {
}
