// Stand-in for the IDE's Python plug-in: the * of from m import *.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStarImportElement;

import java.util.ArrayList;
import java.util.List;

public class PyStarImportElementImpl extends PyElementImpl implements PyStarImportElement {
  public PyStarImportElementImpl(ASTNode node) { super(node); }

  /** The module imported from, or null when it does not resolve to a Python file. */
  public PyFile getImportedModule() {
    PyReferenceExpression source = getParent() instanceof PyFromImportStatement ? ((PyFromImportStatement)getParent()).getImportSource() : null;
    PsiElement module = source == null ? PyResolveUtil.resolveRelativeModule((PyFromImportStatement)getParent()) : source.getReference().resolve();
    return module instanceof PyFile ? (PyFile)module : null;
  }

  @Override
  public Iterable<PyElement> iterateNames() {
    List<PyElement> result = new ArrayList<>();
    PyFile module = getImportedModule();
    if (module == null) return result;
    for (String name : PyResolveUtil.exportedNames(module)) {
      PsiElement element = module.findExportedName(name);
      if (element instanceof PyElement) result.add((PyElement)element);
    }
    return result;
  }
}
