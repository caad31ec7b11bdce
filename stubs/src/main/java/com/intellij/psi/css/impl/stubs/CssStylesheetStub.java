// Stand-in for the host IDE's CSS plug-in: the stub of a style sheet node.
package com.intellij.psi.css.impl.stubs;

import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

public class CssStylesheetStub extends StubBase<CssStylesheet> {
  @SuppressWarnings("rawtypes")
  public CssStylesheetStub(StubElement parent, CssStylesheetStubElementType elementType) { super(parent, elementType); }
}
