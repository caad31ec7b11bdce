// Stand-in for the IDE's Python plug-in: the stub of a decorator: its qualified name as written.
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyDecorator;

public class PyDecoratorStub extends StubBase<PyDecorator> {
  private final QualifiedName myQualifiedName;

  @SuppressWarnings("rawtypes")
  public PyDecoratorStub(QualifiedName qualifiedName, StubElement parent) {
    super(parent, PyElementTypes.DECORATOR_CALL);
    myQualifiedName = qualifiedName;
  }

  public QualifiedName getQualifiedName() { return myQualifiedName; }
}
