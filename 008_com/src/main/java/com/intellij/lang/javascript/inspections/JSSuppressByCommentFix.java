package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** Suppresses an inspection for the enclosing element of the holder class by a "noinspection" line comment before it. */
public class JSSuppressByCommentFix<T extends JSSuppressionHolder> implements SuppressQuickFix {
  private final HighlightDisplayKey myKey;
  private final Class<T> myHolderClass;

  public JSSuppressByCommentFix(HighlightDisplayKey key, Class<T> holderClass) {
    myKey = key;
    myHolderClass = holderClass;
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.suppress.by.comment.fix", myKey.getID());
  }

  @Override
  public boolean isAvailable(Project project, PsiElement context) {
    // Offered only where an element of the holder class encloses the context, counting the context
    // itself.
    return PsiTreeUtil.getParentOfType(context, myHolderClass, false) != null;
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement holder = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), myHolderClass, false);
    // The tree may have changed since availability was checked; with no holder, nothing is
    // inserted.
    if (holder == null) return;
    PsiFile file = holder.getContainingFile();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // The comment goes in at the holder's start offset, ahead of its text. The trailing newline
    // puts the holder on the next line.
    int offset = holder.getTextRange().getStartOffset();
    document.insertString(offset, "//" + SuppressionUtil.SUPPRESS_INSPECTIONS_TAG_NAME + " " + myKey.getID() + "\n");
    // Committing brings the PSI in line with the edited document, so later reads of the tree see
    // the comment.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
