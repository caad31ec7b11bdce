package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An ActionScript metadata attribute ("[Event(name="change")]") of an attribute list.
 */
public interface JSAttribute extends JSElement {
}
