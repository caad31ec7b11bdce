// Stand-in for the IDE's Python plug-in: the node type of a decorator; its stub keeps the decorator's qualified name, which the
// decorator index is keyed by.
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.impl.PyDecoratorImpl;

import java.io.IOException;

public class PyDecoratorStubElementType extends IStubElementType<PyDecoratorStub, PyDecorator> {
  public PyDecoratorStubElementType() { super("DECORATOR_CALL", PythonLanguage.INSTANCE); }

  @Override public PyDecorator createPsi(PyDecoratorStub stub) { return new PyDecoratorImpl(stub, this); }

  @Override
  @SuppressWarnings("rawtypes")
  public PyDecoratorStub createStub(PyDecorator psi, StubElement parentStub) { return new PyDecoratorStub(psi.getQualifiedName(), parentStub); }

  @Override public String getExternalId() { return "py.decorator"; }

  @Override
  public void serialize(PyDecoratorStub stub, StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getQualifiedName() == null ? null : stub.getQualifiedName().toString());
  }

  @Override
  @SuppressWarnings("rawtypes")
  public PyDecoratorStub deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException {
    String name = dataStream.readNameString();
    return new PyDecoratorStub(name == null ? null : QualifiedName.fromDottedString(name), parentStub);
  }

  @Override
  public void indexStub(PyDecoratorStub stub, IndexSink sink) {
    if (stub.getQualifiedName() != null) sink.occurrence(PyDecoratorStubIndex.KEY, stub.getQualifiedName().toString());
  }
}
