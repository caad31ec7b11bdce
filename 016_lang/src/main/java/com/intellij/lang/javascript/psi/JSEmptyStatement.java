package com.intellij.lang.javascript.psi;

/**
 * An empty statement (";").
 */
public interface JSEmptyStatement extends JSStatement {
}
