// Stand-in for the host IDE's platform: a text file of no language: its tree is the file node with the whole text as one token.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.ANY);
  public static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", Language.ANY) {
    @Override
    public ASTNode parseContents(Project project, CharSequence text) {
      FileElement file = new FileElement(this, text);
      if (text.length() > 0) file.rawAddChild(new LeafPsiElement(PLAIN_TEXT, text), null);
      return file;
    }
  };

  public PsiPlainTextFileImpl(FileViewProvider viewProvider) { super(PLAIN_TEXT_FILE, PLAIN_TEXT_FILE, viewProvider); }
}
