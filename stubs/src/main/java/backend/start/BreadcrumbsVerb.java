// Stand-in for the host IDE: the start's verb "breadcrumbs FILE OFFSET": the editor's breadcrumbs bar with the caret at OFFSET:
// from the leaf there up the tree (each element's parent as the language's registered breadcrumbs provider gives it), the elements
// the provider accepts, outermost first, each with its text, its tooltip and its context actions (enabled or not).
package backend.start;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;

public final class BreadcrumbsVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private BreadcrumbsVerb() { }

  public static boolean run(Project project, Path path, int offset) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    PsiElement leaf = file.findElementAt(offset);
    BreadcrumbsProvider provider = leaf == null ? null : BreadcrumbsProvider.forLanguage(leaf.getLanguage());
    if (provider == null) {
      out().println("No breadcrumbs provider registered for the language at " + offset + " of " + path);
      return false;
    }
    List<PsiElement> crumbs = new ArrayList<>();
    for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = provider.getParent(element)) {
      if (provider.acceptElement(element)) crumbs.add(0, element);
    }
    out().println("Breadcrumbs at " + offset + " of " + path + ": " + crumbs.size());
    for (PsiElement crumb : crumbs) {
      String tooltip = provider.getElementTooltip(crumb);
      out().println("  " + provider.getElementInfo(crumb) + (tooltip != null ? "    (" + tooltip + ")" : ""));
      for (Action action : provider.getContextActions(crumb)) {
        out().println("      action: " + action.getValue(Action.NAME) + (action.isEnabled() ? "" : " (disabled)"));
      }
    }
    return true;
  }
}
