package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Change Signature of a JavaScript function: the function the caret names (its declaration or a call of it, a variable or
 * property holding a function expression), else the function around the caret; its dialog asks the new signature.
 */
public class JSChangeSignatureHandler implements ChangeSignatureHandler {
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // The element the caret names is tried first; declarations, properties and variables are
    // turned into their function.
    JSFunction function = findFunction(TargetElementUtil.findTargetElement(editor));
    if (function == null) {
      // The fallback is the innermost function around the caret.
      function = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), JSFunction.class);
    }
    if (function == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, "The caret should be positioned at the name of the function to be refactored",
                                          JSChangeSignatureDialog.TITLE, null);
      return;
    }
    new JSChangeSignatureDialog(project, function).show();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
    // Anything other than a single element does nothing and shows no error.
    JSFunction function = elements.length == 1 ? findFunction(elements[0]) : null;
    if (function != null) new JSChangeSignatureDialog(project, function).show();
  }

  @Nullable
  private static JSFunction findFunction(@Nullable PsiElement element) {
    if (element instanceof JSFunction) return (JSFunction)element;
    // This covers "f: function() {}" in an object literal and "var f = function() {}".
    PsiElement value = element instanceof JSProperty ? ((JSProperty)element).getValue()
                       : element instanceof JSInitializerOwner ? ((JSInitializerOwner)element).getInitializer() : null;
    return value instanceof JSFunctionExpression ? (JSFunction)value : null;
  }
}
