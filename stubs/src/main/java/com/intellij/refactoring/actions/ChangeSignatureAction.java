// Stand-in for the host IDE's platform: Refactor | Change Signature (action ChangeSignature): the Change Signature handler of the
// refactoring support registered for the file's language does the work at the caret.
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageRefactoringSupport;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public class ChangeSignatureAction extends BaseRefactoringAction {
  @Override
  protected boolean isAvailableInEditorOnly() { return false; }

  @Override
  protected boolean isEnabledOnElements(PsiElement[] elements) {
    return elements.length == 1 && getChangeSignatureHandler(elements[0].getLanguage()) != null;
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    return getChangeSignatureHandler(language) != null;
  }

  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    Language language = file != null ? file.getLanguage() : element != null ? element.getLanguage() : null;
    return language == null ? null : getChangeSignatureHandler(language);
  }

  @Override
  public RefactoringActionHandler createHandler() { return null; }

  private static RefactoringActionHandler getChangeSignatureHandler(Language language) {
    RefactoringSupportProvider provider = LanguageRefactoringSupport.INSTANCE.forLanguage(language);
    return provider == null ? null : provider.getChangeSignatureHandler();
  }
}
