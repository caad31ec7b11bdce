// Stand-in for the IDE's Python plug-in: the type of the root node of a file of Python or of one of its dialects.
package com.jetbrains.python.psi;

import com.intellij.lang.Language;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.tree.IStubFileElementType;

public class PyFileElementType extends IStubFileElementType<PsiFileStub<?>> {
  public PyFileElementType(Language language) { super(language.getID() + ".FILE", language); }
}
