// Stand-in for the host IDE's platform: Rename of a member by editing its name in place in the editor (a renameHandler). It is
// available where isAvailable accepts the element of the data context; the renamer it creates does the rename, and where the
// renamer declines the in-place edit, the plain rename (asking the new name, PsiElementRenameHandler) does it.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

public abstract class MemberInplaceRenameHandler implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    Editor editor = dataContext.getData(CommonDataKeys.EDITOR);
    PsiFile file = dataContext.getData(CommonDataKeys.PSI_FILE);
    return editor != null && file != null && isAvailable(element, editor, file);
  }

  protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
    return element instanceof PsiNameIdentifierOwner && editor.getSettings().isVariableInplaceRenameEnabled();
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    if (element == null) return;
    if (element instanceof PsiNameIdentifierOwner) {
      MemberInplaceRenamer renamer = createMemberRenamer(element, (PsiNameIdentifierOwner)element, editor);
      if (renamer.performInplaceRename()) return;
    }
    PsiElementRenameHandler.invoke(element, project, element, editor);
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
  }

  protected MemberInplaceRenamer createMemberRenamer(PsiElement element, PsiNameIdentifierOwner elementToRename, Editor editor) {
    return new MemberInplaceRenamer(elementToRename, element, editor);
  }
}
