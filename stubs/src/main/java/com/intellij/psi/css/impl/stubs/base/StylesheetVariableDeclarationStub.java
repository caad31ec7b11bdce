// Stand-in for the host IDE's CSS plug-in: the stub of a style sheet variable declaration: its name and whether it is global.
package com.intellij.psi.css.impl.stubs.base;

import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

public class StylesheetVariableDeclarationStub extends CssNamedStub<CssNamedElement> {
  private final boolean myGlobal;

  @SuppressWarnings("rawtypes")
  public StylesheetVariableDeclarationStub(StubElement parent, IStubElementType elementType, String name, boolean global) {
    super(parent, elementType, name);
    myGlobal = global;
  }

  public boolean isGlobal() { return myGlobal; }
}
