// Stand-in for the host IDE's XML plug-in: the reference of a tag's name (in its start or end tag) to the tag's declaration.
// Plain XML declares no tags here: it resolves to the tag itself; renaming renames the tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlTag;

public class TagNameReference implements PsiReference {
  protected final ASTNode myNameElement;
  protected final boolean myStartTagFlag;

  public TagNameReference(ASTNode nameElement, boolean startTagFlag) {
    myNameElement = nameElement;
    myStartTagFlag = startTagFlag;
  }

  public boolean isStartTagFlag() { return myStartTagFlag; }

  @Override
  public PsiElement getElement() {
    PsiElement element = myNameElement.getPsi();
    PsiElement parent = element == null ? null : element.getParent();
    return parent instanceof XmlTag ? parent : element;
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement element = getElement();
    int start = myNameElement.getStartOffset() - element.getTextRange().getStartOffset();
    return new TextRange(start, start + myNameElement.getTextLength());
  }

  @Override
  public PsiElement resolve() { return getElement(); }

  @Override
  public String getCanonicalText() { return myNameElement.getText(); }

  @Override
  public PsiElement handleElementRename(String newElementName) {
    PsiElement element = getElement();
    if (element instanceof XmlTag) ((XmlTag)element).setName(newElementName);
    return element;
  }

  /**
   * Ignores the element here; the XML plug-in renames the tag after the element's descriptor.
   */
  @Override
  public PsiElement bindToElement(PsiElement element) { return getElement(); }

  @Override
  public boolean isReferenceTo(PsiElement element) { return element == resolve(); }

  @Override
  public boolean isSoft() { return true; }
}
