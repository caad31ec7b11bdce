package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.plugins.less.psi.impl.LessParameterList;

/**
 * The stub of a mixin's parameter list; its parameters are its children.
 */
public class LessParameterListStub extends StubBase<LessParameterList> {
  @SuppressWarnings("rawtypes")
  public LessParameterListStub(StubElement parent, IStubElementType elementType) {
    // Keeps no data; it exists so parameter stubs have a parent under their mixin.
    super(parent, elementType);
  }
}
