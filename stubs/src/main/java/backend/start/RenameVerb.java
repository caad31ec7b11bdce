// Stand-in for the host IDE: the start's verb "rename FILE OFFSET NEWNAME": Rename of what the caret points at: unless a
// registered veto condition (vetoRenameCondition) forbids renaming it, the references the registered searchers find and the
// element itself take the new name; the changed files are printed (in memory; the files on disk are not changed).
package backend.start;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RenameVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }
  private static final ExtensionPointName<Condition<Object>> VETO = ExtensionPointName.create("com.intellij.vetoRenameCondition");

  private RenameVerb() { }

  public static boolean run(Project project, Path path, int offset, String newName) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    Targets.Target target = Targets.at(file, offset);
    if (target == null || !(target.element() instanceof PsiNamedElement)) {
      out().println("Nothing to rename at " + offset + " of " + path);
      return false;
    }
    for (Condition<Object> veto : VETO.getExtensionList()) {
      if (veto.value(target.element())) {
        out().println("Cannot rename " + Targets.describe(target.element()) + ": " + veto.getClass().getName() + " forbids it");
        return false;
      }
    }
    Map<PsiFile, String> before = Targets.snapshot(project);
    List<PsiReference> references = new ArrayList<>();
    ReferencesSearch.search(target.element(), GlobalSearchScope.projectScope(project)).forEach(reference -> {
      references.add(reference);
      return true;
    });
    for (PsiReference reference : references) reference.handleElementRename(newName);
    ((PsiNamedElement)target.element()).setName(newName);
    Targets.printChanged(project, before);
    return true;
  }
}
