package com.intellij.lang.javascript.psi.ecmal4;

/**
 * A name and a value in an ActionScript metadata attribute ("[Event(name=\"x\")]").
 */
public interface JSAttributeNameValuePair extends com.intellij.lang.javascript.psi.JSElement {
}
