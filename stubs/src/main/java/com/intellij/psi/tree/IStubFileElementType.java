// Stand-in for the host IDE's platform: the type of a file's root node when the file has stubs: it makes, writes and reads the root stub.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.PsiFileStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

public class IStubFileElementType<T extends PsiFileStub<?>> extends IFileElementType {
  public IStubFileElementType(Language language) { super(language); }
  public IStubFileElementType(String debugName, Language language) { super(debugName, language); }

  public int getStubVersion() { return 0; }
  public String getExternalId() { return getLanguage().getID() + ".FILE"; }

  /** The root stub of the file. */
  @SuppressWarnings("unchecked")
  public T createStubForFile(PsiFile file) { return (T)new PsiFileStubImpl<>(file); }

  public void serialize(T stub, StubOutputStream dataStream) throws IOException { }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public T deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException {
    PsiFileStubImpl stub = new PsiFileStubImpl(null);
    stub.setType(this);
    return (T)stub;
  }

  public void indexStub(T stub, IndexSink sink) { }
}
