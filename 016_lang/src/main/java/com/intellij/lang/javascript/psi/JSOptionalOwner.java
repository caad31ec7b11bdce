package com.intellij.lang.javascript.psi;

/**
 * An element that may be optional ("a?: T", "m?()").
 */
public interface JSOptionalOwner extends JSElement {
}
