// Stand-in for the host IDE's platform: the plain rename of an element: asks the new name (the input dialog, Messages), then the
// references the registered searchers find and the element itself take it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.util.List;

public class PsiElementRenameHandler {
  public static void invoke(PsiElement element, Project project, PsiElement nameSuggestionContext, Editor editor) {
    if (!(element instanceof PsiNamedElement)) return;
    String oldName = ((PsiNamedElement)element).getName();
    String newName = Messages.showInputDialog("Rename " + oldName + " and its usages to:", "Rename", null, oldName, null);
    if (newName == null || newName.equals(oldName)) return;
    // Project-scope references only; no text occurrences or conflict check, unlike the IDE's
    // RenameProcessor.
    List<PsiReference> references = ReferencesSearch.search(element, GlobalSearchScope.projectScope(project)).findAll().stream().toList();
    WriteCommandAction.runWriteCommandAction(project, () -> {
      for (PsiReference reference : references) reference.handleElementRename(newName);
      ((PsiNamedElement)element).setName(newName);
    });
  }
}
