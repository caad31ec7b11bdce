// Stand-in for the host IDE's platform: edits a member's name in place: the name at its declaration and at the references in the
// editor's file that the renamer accepts change together as the new name is typed. Here the typing is the answer to the input
// question (Messages); each place's range to rename (getRangeToRename) takes the new name, in a write command.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.util.ArrayList;
import java.util.List;

public class MemberInplaceRenamer {
  protected final PsiNameIdentifierOwner myElementToRename;
  protected final PsiElement mySubstituted;
  protected final Editor myEditor;

  public MemberInplaceRenamer(PsiNameIdentifierOwner elementToRename, PsiElement substituted, Editor editor) {
    myElementToRename = elementToRename;
    mySubstituted = substituted;
    myEditor = editor;
  }

  protected boolean acceptReference(PsiReference reference) {
    return true;
  }

  /** The part of the element (the name identifier, or a reference's element) that holds the name, relative to the element. */
  protected TextRange getRangeToRename(PsiElement element) {
    return new TextRange(0, element.getTextLength());
  }

  /** False where the in-place edit cannot start (no name to edit). */
  public boolean performInplaceRename() {
    PsiElement identifier = myElementToRename.getNameIdentifier();
    PsiFile file = myElementToRename.getContainingFile();
    if (identifier == null || file == null) return false;
    String oldName = getRangeToRename(identifier).substring(identifier.getText());
    List<PsiReference> references = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(mySubstituted, new LocalSearchScope(file)).findAll()) {
      if (acceptReference(reference)) references.add(reference);
    }
    String newName = Messages.showInputDialog("Rename " + oldName + " (in place) to:", "Rename", null, oldName, null);
    if (newName == null || newName.equals(oldName)) return true;
    WriteCommandAction.runWriteCommandAction(myElementToRename.getProject(), () -> {
      for (PsiReference reference : references) reference.handleElementRename(newName);
      TextRange range = getRangeToRename(identifier);
      String text = identifier.getText();
      myElementToRename.setName(text.substring(0, range.getStartOffset()) + newName + text.substring(range.getEndOffset()));
    });
    return true;
  }
}
