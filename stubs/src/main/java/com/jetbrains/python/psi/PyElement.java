// Stand-in for the IDE's Python plug-in: an element of a Python file.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyElement extends PsiElement {
}
