package com.intellij.lang.javascript.inspections;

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

/** Moves a declaration to the start of its scope (the function body or the file). */
public class JSMoveToScopeStartIntentionAction extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final boolean myStatement;

  public JSMoveToScopeStartIntentionAction(boolean statement) {
    // Created without an element; invoke works from the start element it is given.
    super(null);
    myStatement = statement;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.move.to.scope.start");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The start element may itself be the declaration (not strict). Outside any var statement
    // nothing happens.
    JSVarStatement declaration = PsiTreeUtil.getParentOfType(startElement, JSVarStatement.class, false);
    if (declaration == null) return;
    PsiElement scope = declaration.getParent();
    // In a block, +1 puts the text just after the opening brace; at file level it goes at the very
    // start. For a block starting at offset 40 the text goes in at 41.
    int offset = scope instanceof JSBlockStatement ? scope.getTextRange().getStartOffset() + 1 : scope.getTextRange().getStartOffset();
    String text = declaration.getText();
    // The removal comes first and lies at or after the insertion point, since the declaration is
    // inside its scope. The computed offset therefore still holds for the insert that follows.
    JSChangeUtil.replaceText(file, declaration.getTextRange().getStartOffset(), declaration.getTextRange().getEndOffset(), "");
    // In a block, a leading newline keeps the declaration off the line of the brace.
    JSChangeUtil.replaceText(file, offset, offset, (scope instanceof JSBlockStatement ? "\n" : "") + text + "\n");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // A problem descriptor gives no editor, hence null.
    invoke(project, element.getContainingFile(), null, element, element);
  }
}
