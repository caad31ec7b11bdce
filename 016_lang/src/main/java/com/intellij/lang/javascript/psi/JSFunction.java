package com.intellij.lang.javascript.psi;

public interface JSFunction extends JSElement {
}
