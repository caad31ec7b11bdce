package com.intellij.lang.javascript.psi.ecma6;

/**
 * The "extends" or "implements" list of a class or an interface.
 */
public interface ES6ReferenceList extends com.intellij.lang.javascript.psi.ecmal4.JSReferenceList {
}
