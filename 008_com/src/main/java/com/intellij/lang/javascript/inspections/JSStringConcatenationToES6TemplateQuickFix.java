/*
 * Quick fix and intention that converts a concatenation into a template string. It keeps the
 * target expression through a smart pointer, so the fix can still find it after the file has been
 * edited. Both entry points, intention invoke and quick-fix applyFix, lead to applyImpl, which
 * does nothing once the expression has gone and otherwise hands it to the helper.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.intentions.JSStringConcatenationToES6TemplateHelper;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSStringConcatenationToES6TemplateQuickFix implements LocalQuickFix, IntentionAction, HighPriorityAction {
  /**
   * A smart pointer is used rather than a direct reference, so the fix can hold its target while
   * the PSI is reparsed between the report and the moment it is applied.
   */
  private final SmartPsiElementPointer<JSExpression> myPointer;

  public JSStringConcatenationToES6TemplateQuickFix(@NotNull JSExpression node) {
    myPointer = SmartPointerManager.getInstance(node.getProject()).createSmartPsiElementPointer(node);
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return getText();
  }

  @Nls
  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("js.replace.string.concatenation.with.es6.template");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("js.replace.string.concatenation.with.es6.template");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    JSExpression expression = myPointer.getElement();
    // The pointer yields null once its target has been deleted, so availability depends only on
    // the target still existing and being valid.
    if (expression == null || !expression.isValid()) return false;
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    applyImpl(project);
  }

  private void applyImpl(@NotNull Project project) {
    JSExpression expression = myPointer.getElement();
    if (expression == null || !expression.isValid()) return;

    // The conversion itself is delegated to the helper and runs on the live expression the pointer
    // resolves to.
    JSStringConcatenationToES6TemplateHelper.findSuitableExpression(expression);
  }

  @Override
  public boolean startInWriteAction() {
    // Returning true makes the platform run invoke inside a write action, which the PSI changes
    // made by the helper need.
    return true;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull final ProblemDescriptor descriptor) {
    applyImpl(project);
  }
}
