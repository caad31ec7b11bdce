// Stand-in for the host IDE's platform: the root node of a file's tree; its element is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.FileASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement implements FileASTNode {
  public FileElement(IElementType type, CharSequence text) { super(type); }

  @Override
  protected PsiElement createPsi() { return null; }
}
