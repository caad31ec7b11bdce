package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.plugins.less.psi.LessParameter;

/**
 * The stub of a mixin parameter; its variable declaration is its child.
 */
public class LessParameterStub extends StubBase<LessParameter> {
  @SuppressWarnings("rawtypes")
  public LessParameterStub(StubElement parent, IStubElementType elementType) {
    // Keeps no data; the parameter's variable declaration is stored as its child stub.
    super(parent, elementType);
  }
}
