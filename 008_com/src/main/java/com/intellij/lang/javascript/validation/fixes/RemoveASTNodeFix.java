package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** Removes the nodes from the first through the last (with the white space after them when asked); named by a bundle key. */
public class RemoveASTNodeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myPropKey;
  private final boolean myFixNewLines;

  /**
   * Removes from the start of first to the end of last, so first must not come after last in the
   * file.
   */
  public RemoveASTNodeFix(String propKey, boolean fixNewLines, com.intellij.lang.ASTNode first, com.intellij.lang.ASTNode last) {
    super(first.getPsi(), last.getPsi());
    myPropKey = propKey;
    myFixNewLines = fixNewLines;
  }

  @Override
  public String getText() {
    // The bundle key names the fix and, through getFamilyName, its family too.
    return JSBundle.message(myPropKey);
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    int end = endElement.getTextRange().getEndOffset();
    // Only the single white-space sibling directly after the last node is taken, so a trailing
    // newline does not leave an empty line. Anything beyond it stays.
    if (myFixNewLines && endElement.getNextSibling() instanceof com.intellij.psi.PsiWhiteSpace) end = endElement.getNextSibling().getTextRange().getEndOffset();
    JSChangeUtil.replaceText(file, startElement.getTextRange().getStartOffset(), end, "");
  }
}
