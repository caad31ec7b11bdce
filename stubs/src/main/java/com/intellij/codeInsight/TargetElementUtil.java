// Stand-in for the host IDE's platform: what the caret of an editor points at.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

public final class TargetElementUtil {
  private TargetElementUtil() { }

  /** The reference at the caret (or just before it), else null. */
  public static PsiReference findReference(Editor editor) {
    PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    if (file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    PsiReference reference = file.findReferenceAt(offset);
    if (reference == null && offset > 0) reference = file.findReferenceAt(offset - 1);
    return reference;
  }

  /** What the reference at the caret resolves to, else the named element whose name the caret is on. */
  public static PsiElement findTargetElement(Editor editor) {
    PsiReference reference = findReference(editor);
    if (reference != null) return reference.resolve();
    PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    if (file == null) return null;
    PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
    return PsiTreeUtil.getParentOfType(leaf, PsiNamedElement.class);
  }
}
