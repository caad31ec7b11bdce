// Stand-in for the host IDE's platform: finds the roots of a file's view provider whose element type builds stubs.
package com.intellij.psi.stubs;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import java.util.ArrayList;
import java.util.List;

public final class StubTreeBuilder {
  private StubTreeBuilder() { }

  /** Each file of the provider whose language's file element type is a stub file element type, with that type. */
  public static List<Pair<IStubFileElementType, PsiFile>> getStubbedRoots(FileViewProvider viewProvider) {
    List<Pair<IStubFileElementType, PsiFile>> result = new ArrayList<>();
    for (PsiFile file : viewProvider.getAllFiles()) {
      if (file == null) continue;
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
      IFileElementType type = definition != null ? definition.getFileNodeType() : null;
      if (type instanceof IStubFileElementType) result.add(Pair.create((IStubFileElementType)type, file));
    }
    return result;
  }
}
