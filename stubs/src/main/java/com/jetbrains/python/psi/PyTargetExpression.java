// Stand-in for the IDE's Python plug-in: a name (or attribute) assigned to.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface PyTargetExpression extends PyQualifiedExpression, PsiNameIdentifierOwner {
  /** The value assigned to it, when it is the whole target of an assignment. */
  PyExpression findAssignedValue();
}
