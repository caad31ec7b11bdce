// Stand-in for the IDE's Python plug-in: a decorator (@name or @name(arguments)); it is a call of the name.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.stubs.PyDecoratorStub;

public interface PyDecorator extends PyCallExpression, StubBasedPsiElement<PyDecoratorStub>, PsiNameIdentifierOwner {
  /** The name as written (@a.b gives a.b), or null when the decorator is not a dotted name. */
  QualifiedName getQualifiedName();

  /** The function it decorates, or null when it decorates a class. */
  PyFunction getTarget();
}
