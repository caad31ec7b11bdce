// Stand-in for the IDE's Python plug-in: a Python file (a module).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

public interface PyFile extends PyElement, PsiFile {
  /** The "from ... import" statements at the file's top level. */
  List<PyFromImportStatement> getFromImports();

  /** The elements of the "import ..." statements at the file's top level. */
  List<PyImportElement> getImportTargets();

  /** The element the module defines (or imports) under the name at its top level, or null. */
  PsiElement findExportedName(String name);

  /** The functions defined at the file's top level, in order. */
  List<PyFunction> getTopLevelFunctions();

  /** The function of the name defined at the file's top level (the last of that name), or null. */
  default PyFunction findTopLevelFunction(String name) {
    PyFunction found = null;
    for (PyFunction function : getTopLevelFunctions()) if (name != null && name.equals(function.getName())) found = function;
    return found;
  }
}
