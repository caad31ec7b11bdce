// Stand-in for the host IDE's CSS plug-in: base of the stub types of named style sheet elements: the stub holds the name, which is
// written and read here (a subtype writes more after it).
package com.intellij.psi.css.impl.stubs.base;

import com.intellij.lang.Language;
import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

public abstract class CssNamedStubElementType<StubT extends CssNamedStub<?>, PsiT extends CssNamedElement> extends CssStubElementType<StubT, PsiT> {
  protected CssNamedStubElementType(String debugName, Language language) { super(debugName, language); }

  @Override
  public void serialize(StubT stub, StubOutputStream dataStream) throws IOException { dataStream.writeName(stub.getName()); }
}
