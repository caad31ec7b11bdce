// Stand-in for the host IDE: the start's verb "usages FILE OFFSET": Find Usages of what the caret points at, in the project: the
// references the registered reference searchers find, then the usages the registered custom usage searchers find.
package backend.start;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usages.UsageInfo2UsageAdapter;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class UsagesVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private UsagesVerb() { }

  public static boolean run(Project project, Path path, int offset) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    Targets.Target target = Targets.at(file, offset);
    if (target == null) {
      out().println("Nothing to find usages of at " + offset + " of " + path);
      return false;
    }
    out().println("Usages of " + Targets.describe(target.element()) + ":");
    List<String> usages = new ArrayList<>();
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    ReferencesSearch.search(target.element(), scope).forEach(reference -> {
      usages.add(Targets.describe(reference.getElement()));
      return true;
    });
    for (CustomUsageSearcher searcher : CustomUsageSearcher.EP_NAME.getExtensionList()) {
      searcher.processElementUsages(target.element(), usage -> {
        PsiElement element = usage instanceof UsageInfo2UsageAdapter ? ((UsageInfo2UsageAdapter)usage).getElement() : null;
        usages.add(element == null ? String.valueOf(usage) : Targets.describe(element));
        return true;
      }, new FindUsagesOptions(scope));
    }
    for (String usage : usages) out().println("  " + usage);
    out().println(usages.size() + " usage(s)");
    return true;
  }
}
