// Stand-in for the IDE's Python plug-in: a class.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface PyClass extends PyStatement, PyTypedElement, PyDecoratable, PyDocStringOwner, PsiNameIdentifierOwner {
  PyStatementList getStatementList();

  /** The expressions naming the superclasses. */
  PyExpression[] getSuperClassExpressions();

  /** A method or class attribute defined in the class body, or null. */
  com.intellij.psi.PsiElement findClassMember(String name);
}
