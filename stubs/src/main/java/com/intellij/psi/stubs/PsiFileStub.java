// Stand-in for the host IDE's platform: the root stub of a file.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IStubFileElementType;

public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
  IStubFileElementType<?> getType();
}
