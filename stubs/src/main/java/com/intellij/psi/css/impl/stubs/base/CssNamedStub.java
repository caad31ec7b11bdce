// Stand-in for the host IDE's CSS plug-in: the stub of a named element of a style sheet: its name.
package com.intellij.psi.css.impl.stubs.base;

import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

public class CssNamedStub<T extends CssNamedElement> extends StubBase<T> implements NamedStub<T> {
  private final String myName;

  @SuppressWarnings("rawtypes")
  public CssNamedStub(StubElement parent, IStubElementType elementType, String name) {
    super(parent, elementType);
    myName = name;
  }

  public String getName() { return myName; }

  @Override
  public String toString() { return super.toString() + "(" + myName + ")"; }
}
