package com.intellij.lang.javascript.psi;

public interface JSNamespace extends JSType {
}
