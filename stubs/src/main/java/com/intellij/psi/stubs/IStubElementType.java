// Stand-in for the host IDE's platform: the type of a node that has a stub: it makes the stub from the element, the element from the
// stub, writes and reads the stub, and tells the indexes what the stub holds.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public abstract class IStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IElementType {
  public IStubElementType(String debugName, Language language) { super(debugName, language); }

  public abstract PsiT createPsi(StubT stub);
  @SuppressWarnings("rawtypes")
  public abstract StubT createStub(PsiT psi, StubElement parentStub);
  public abstract String getExternalId();
  public abstract void serialize(StubT stub, StubOutputStream dataStream) throws IOException;
  @SuppressWarnings("rawtypes")
  public abstract StubT deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException;
  public abstract void indexStub(StubT stub, IndexSink sink);

  public boolean shouldCreateStub(ASTNode node) { return true; }
}
