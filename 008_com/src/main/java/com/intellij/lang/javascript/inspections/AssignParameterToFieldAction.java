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
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;

/** Assigns a parameter to a field at the start of the function (declaring the field first through the given action, when there is one). */
public class AssignParameterToFieldAction extends FixAndIntentionAction {
  private final FixAndIntentionAction myCreateFieldAction;
  private final String myFieldName;
  private final String myParameterName;
  private final String myClassName;

  public AssignParameterToFieldAction(FixAndIntentionAction createFieldAction, String fieldName, String parameterName, String className) {
    myCreateFieldAction = createFieldAction;
    myFieldName = fieldName;
    myParameterName = parameterName;
    myClassName = className;
  }

  @Override
  public String getName() {
    return JSBundle.message("javascript.fix.assign.parameter.to.field", myParameterName, myFieldName);
  }

  @Override
  protected void applyFix(Project project, PsiElement element, PsiFile file, Editor editor) {
    // Without a file, the element's own file is used.
    if (file == null) file = element.getContainingFile();
    // The nearest enclosing function. Outside a function, or in one without a body, nothing is
    // inserted.
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    JSBlockStatement block = function == null ? null : function.getBlock();
    if (block == null) return;
    // +1 is just past the block's opening brace, so the assignment becomes the first statement.
    int offset = block.getTextRange().getStartOffset() + 1;
    // Names are inserted as text, unchecked. For example, field "x" and parameter "x" give "this.x
    // = x;".
    JSChangeUtil.replaceText(file, offset, offset, "\nthis." + myFieldName + " = " + myParameterName + ";");
    // The field is declared only after the insertion, because the offset above was taken before
    // any change. A field added earlier in the class would move the block.
    if (myCreateFieldAction != null) myCreateFieldAction.invoke(project, editor, file);
  }
}
