// Stand-in for the IDE's Python plug-in: a use of a name; its reference resolves it in the file's scopes and through imports.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiReference;

public interface PyReferenceExpression extends PyQualifiedExpression {
  @Override
  PsiReference getReference();
}
