// Stand-in for the host IDE's platform: PSI helpers, with only the members the parts call.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

public final class PsiUtilCore {
  /** An element that stands for "no element" where null cannot be used (a map value, a marker). */
  public static final PsiElement NULL_PSI_ELEMENT = new com.intellij.psi.impl.PsiElementBase() {
    @Override
    public String toString() { return "NULL_PSI_ELEMENT"; }
  };

  private PsiUtilCore() {
  }

  /** The language of the element: a leaf without one of its own (ANY) takes its parent's. */
  public static com.intellij.lang.Language findLanguageFromElement(PsiElement element) {
    com.intellij.lang.Language language = element.getLanguage();
    if (language == com.intellij.lang.Language.ANY && element.getParent() != null) return findLanguageFromElement(element.getParent());
    return language;
  }

  /** The language at the offset of the file: that of the element there, a leaf's being its parent's; the file's where none is. */
  public static com.intellij.lang.Language getLanguageAtOffset(PsiFile file, int offset) {
    // The platform steps back from white space to the character before it; this stub takes the
    // element at the offset as it is.
    PsiElement element = file.findElementAt(offset);
    if (element == null) return file.getLanguage();
    return element.getFirstChild() == null && element.getParent() != null ? element.getParent().getLanguage() : element.getLanguage();
  }

  /** The element type of the element's node; null without one. */
  public static com.intellij.psi.tree.IElementType getElementType(com.intellij.lang.ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static com.intellij.psi.tree.IElementType getElementType(PsiElement element) {
    com.intellij.lang.ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }

  /** The file of a file or directory element, else of the element's containing file; null for none or an invalid element. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  public static PsiElement[] toPsiElementArray(java.util.Collection<? extends PsiElement> elements) {
    return elements.toArray(PsiElement.EMPTY_ARRAY);
  }
}
