package com.intellij.lang.javascript.psi;

/**
 * An element that may hold comments suppressing inspections for its content.
 */
public interface JSSuppressionHolder extends JSElement {
}
