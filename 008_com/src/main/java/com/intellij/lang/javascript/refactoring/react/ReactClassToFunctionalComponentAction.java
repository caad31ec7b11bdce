package com.intellij.lang.javascript.refactoring.react;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;

/**
 * Refactor | Convert to Function Component: offered in the editor on a React class component that
 * ReactClassToFunctionalComponentHandler can convert.
 */
public class ReactClassToFunctionalComponentAction extends BaseRefactoringAction {
  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(@NotNull PsiElement[] elements) {
    // Never offered on elements picked outside the editor, such as in the project view, which
    // matches isAvailableInEditorOnly.
    return false;
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    // isKindOf also accepts the dialects built on JavaScript, so TypeScript and JSX files get the
    // action too.
    return language.isKindOf(JavascriptLanguage.INSTANCE);
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) {
    // Non-strict, so a caret on the class element itself counts. Only the innermost enclosing
    // class is checked, never an outer one.
    JSClass<?> clazz = PsiTreeUtil.getParentOfType(element, JSClass.class, false);
    return clazz != null && new ReactClassToFunctionalComponentHandler().isAvailable(clazz);
  }

  @NotNull
  @Override
  public RefactoringActionHandler createHandler() {
    return new ReactClassToFunctionalComponentHandler();
  }
}
