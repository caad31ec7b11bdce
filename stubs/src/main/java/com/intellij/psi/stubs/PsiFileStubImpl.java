// Stand-in for the host IDE's platform: the plain root stub of a file.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IStubFileElementType;

public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> implements PsiFileStub<T> {
  private IStubFileElementType<?> myType;

  public PsiFileStubImpl(T file) {
    super(null, null);
    setPsi(file);
    if (file != null && file.getNode() != null && file.getNode().getElementType() instanceof IStubFileElementType) {
      myType = (IStubFileElementType<?>)file.getNode().getElementType();
    }
  }

  public void setType(IStubFileElementType<?> type) { myType = type; }
  @Override public IStubFileElementType<?> getType() { return myType; }
}
