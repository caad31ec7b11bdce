// Stand-in for the host IDE: the start's verb "goto FILE OFFSET": Go To Declaration (Ctrl+B) at the caret. As the IDE does, it asks
// the registered goto-declaration handlers first with the token at the offset, then resolves the reference there (each of a
// poly-variant reference's valid targets), and prints each declaration it goes to.
package backend.start;

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class GotoVerb {
  private GotoVerb() { }

  public static boolean run(Project project, Path path, int offset) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      System.out.println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    List<PsiElement> targets = declarations(project, file, offset);
    if (targets.isEmpty()) {
      System.out.println("Cannot find declaration to go to at " + offset + " of " + path);
      return false;
    }
    for (PsiElement target : targets) System.out.println("Declaration: " + Targets.describe(target));
    return true;
  }

  /** The declarations Go To Declaration goes to from the offset: the first handler's answer, else the reference's targets. */
  public static List<PsiElement> declarations(Project project, PsiFile file, int offset) {
    List<PsiElement> targets = new ArrayList<>();
    PsiElement leaf = file.findElementAt(offset);
    if (leaf == null) return targets;
    // The handlers get a null editor for a file with no virtual file, where Go To Declaration in
    // the IDE always runs with the open editor.
    Editor editor = file.getVirtualFile() != null ? Targets.editorAt(project, file.getVirtualFile(), offset, false) : null;
    for (GotoDeclarationHandler handler : GotoDeclarationHandler.EP_NAME.getExtensionList()) {
      PsiElement[] found = handler.getGotoDeclarationTargets(leaf, offset, editor);
      if (found != null && found.length > 0) {
        for (PsiElement element : found) if (element != null) targets.add(element);
        return targets;
      }
    }
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (PsiReference reference : e.getReferences()) {
        if (!reference.getRangeInElement().shiftRight(e.getTextRange().getStartOffset()).containsOffset(offset)) continue;
        if (reference instanceof PsiPolyVariantReference) {
          for (ResolveResult result : ((PsiPolyVariantReference)reference).multiResolve(false)) {
            if (result.isValidResult() && result.getElement() != null) targets.add(result.getElement());
          }
        }
        else {
          PsiElement resolved = reference.resolve();
          if (resolved != null) targets.add(resolved);
        }
        return targets;
      }
    }
    return targets;
  }
}
