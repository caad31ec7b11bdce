// Stand-in for the host IDE's CSS plug-in: the stub type of a style sheet node; each style sheet language has one.
package com.intellij.psi.css.impl.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.impl.CssStylesheetImpl;
import com.intellij.psi.css.impl.stubs.base.CssStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

public class CssStylesheetStubElementType extends CssStubElementType<CssStylesheetStub, CssStylesheet> {
  public CssStylesheetStubElementType(String debugName, Language language) { super(debugName, language); }

  @Override
  public CssStylesheet createElement(ASTNode node) { return new CssStylesheetImpl(node); }

  @Override
  public CssStylesheet createPsi(CssStylesheetStub stub) { return new CssStylesheetImpl(stub, this); }

  @Override
  @SuppressWarnings("rawtypes")
  public CssStylesheetStub createStub(CssStylesheet psi, StubElement parentStub) { return new CssStylesheetStub(parentStub, this); }

  @Override
  public void serialize(CssStylesheetStub stub, StubOutputStream dataStream) { }

  @Override
  @SuppressWarnings("rawtypes")
  public CssStylesheetStub deserialize(StubInputStream dataStream, StubElement parentStub) { return new CssStylesheetStub(parentStub, this); }

  @Override
  public void indexStub(CssStylesheetStub stub, IndexSink sink) { }
}
