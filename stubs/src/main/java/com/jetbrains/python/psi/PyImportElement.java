// Stand-in for the IDE's Python plug-in: one imported name: a module (import a.b as c) or a name of a module (from m import x as y).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;

public interface PyImportElement extends PyElement {
  PyReferenceExpression getImportReferenceExpression();

  QualifiedName getImportedQName();

  PyTargetExpression getAsNameElement();

  /** The name the import binds in the importing file: the "as" name, else the first component. */
  String getVisibleName();

  /** What the import names: a module, a package (its __init__ file or folder) or a name defined in a module. */
  PsiElement resolve();
}
