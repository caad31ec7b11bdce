// Stand-in for the host IDE's platform: a range of whole lines of a document, startLine to endLine (exclusive), with the
// elements it was made of where it was made of elements.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

public class LineRange {
  public final int startLine;
  public final int endLine;
  public PsiElement firstElement;
  public PsiElement lastElement;

  public LineRange(int startLine, int endLine) {
    this.startLine = startLine;
    this.endLine = endLine;
  }

  public LineRange(PsiElement element) {
    this(element, element);
  }

  public LineRange(PsiElement first, PsiElement last) {
    this(first, last, PsiDocumentManager.getInstance(first.getProject()).getDocument(first.getContainingFile()));
  }

  public LineRange(PsiElement first, PsiElement last, Document document) {
    this(document.getLineNumber(first.getTextRange().getStartOffset()), document.getLineNumber(last.getTextRange().getEndOffset()) + 1);
    firstElement = first;
    lastElement = last;
  }

  public boolean containsLine(int line) { return startLine <= line && line < endLine; }

  @Override
  public String toString() { return "[" + startLine + ", " + endLine + ")"; }
}
