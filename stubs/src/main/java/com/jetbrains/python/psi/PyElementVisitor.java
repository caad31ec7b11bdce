// Stand-in for the IDE's Python plug-in: a visitor of Python elements.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElementVisitor;

public class PyElementVisitor extends PsiElementVisitor {
  public void visitPyElement(PyElement node) { visitElement(node); }

  public void visitPyFunction(PyFunction node) { visitPyElement(node); }

  public void visitPyClass(PyClass node) { visitPyElement(node); }
}
