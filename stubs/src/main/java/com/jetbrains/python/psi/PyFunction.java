// Stand-in for the IDE's Python plug-in: a function (def).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface PyFunction extends PyStatement, PyCallable, PyDecoratable, PyDocStringOwner, PsiNameIdentifierOwner, com.intellij.pom.Navigatable {
  /** Goes to the function: its file opens in an editor with the caret at the function's name. */
  @Override
  default void navigate(boolean requestFocus) {
    new com.intellij.openapi.fileEditor.OpenFileDescriptor(getProject(), getContainingFile().getVirtualFile(), getTextOffset()).navigate(requestFocus);
  }

  @Override
  default boolean canNavigate() { return getContainingFile() != null && getContainingFile().getVirtualFile() != null; }

  PyStatementList getStatementList();

  /** The class the function is a method of, or null. */
  PyClass getContainingClass();

  /** The return annotation (after ->), or null. */
  PyExpression getReturnAnnotation();
}
