// Stand-in for the IDE's Python plug-in: the type of a Python file's root node; the file has stubs (for its decorators).
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.python.PythonLanguage;

public class PyFileElementType extends IStubFileElementType<PsiFileStub<?>> {
  public PyFileElementType() { super("Python.FILE", PythonLanguage.INSTANCE); }
}
