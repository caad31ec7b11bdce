// Stand-in for the host's XML support: the mover of XML tags and attributes. Plain here: it moves lines as the line mover
// does; the hooks a language overrides (where a tag's content is, which element moves and where) are kept for them.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;

public class XmlMover extends LineMover {
  protected TextRange getTagContentRange(XmlTag parent) {
    return parent.getValue().getTextRange();
  }

  protected XmlElement getDestinationElement(PsiFile file, XmlElement sourceElement, int offset, boolean forward) {
    return getMeaningfulElementAtOffset(file, offset, forward, e -> e instanceof XmlTag);
  }

  protected XmlElement getSourceElement(PsiFile file, int offset, boolean forward) {
    return getMeaningfulElementAtOffset(file, offset, forward, e -> e instanceof XmlTag);
  }

  /** The innermost XML element at the offset (or the next one, forward) that the condition accepts. */
  protected static XmlElement getMeaningfulElementAtOffset(PsiFile file, int offset, boolean forward, Condition<? super PsiElement> condition) {
    PsiElement leaf = file.findElementAt(offset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof XmlElement && condition.value(e)) return (XmlElement)e;
    }
    return null;
  }
}
