package com.intellij.lang.javascript.psi;

/**
 * An element that code runs in as one scope, such as a file.
 */
public interface JSExecutionScope extends JSElement {
}
