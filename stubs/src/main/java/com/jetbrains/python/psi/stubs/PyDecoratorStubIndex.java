// Stand-in for the IDE's Python plug-in: the index of decorators by their qualified name as written ("given", "behave.given").
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyDecorator;

public class PyDecoratorStubIndex extends StringStubIndexExtension<PyDecorator> {
  public static final StubIndexKey<String, PyDecorator> KEY = StubIndexKey.createIndexKey("Python.Decorator");

  @Override
  public StubIndexKey<String, PyDecorator> getKey() { return KEY; }
}
