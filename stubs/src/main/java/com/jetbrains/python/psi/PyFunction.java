// Stand-in for the IDE's Python plug-in: a function (def).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface PyFunction extends PyStatement, PyCallable, PyDecoratable, PyDocStringOwner, PsiNameIdentifierOwner {
  PyStatementList getStatementList();

  /** The class the function is a method of, or null. */
  PyClass getContainingClass();

  /** The return annotation (after ->), or null. */
  PyExpression getReturnAnnotation();
}
