// Stand-in for the host IDE: the start's verb "doc FILE OFFSET": the documentation the IDE shows for what the caret points at
// (Ctrl+Q) in the file's opened and highlighted editor, from the documentation provider registered for the language of the element
// pointed at: its quick info and its documentation.
package backend.start;

import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.io.PrintStream;
import java.nio.file.Path;

public final class DocVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private DocVerb() { }

  public static boolean run(Project project, Path path, int offset) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    Targets.highlightedEditorAt(project, file, offset);
    Targets.Target target = Targets.at(file, offset);
    if (target == null) {
      out().println("Nothing with documentation at " + offset + " of " + path);
      return false;
    }
    out().println("Element: " + Targets.describe(target.element()));
    DocumentationProvider provider = LanguageDocumentation.INSTANCE.forLanguage(target.element().getLanguage());
    if (provider == null) {
      out().println("No documentation provider registered for " + target.element().getLanguage().getID());
      return false;
    }
    out().println("Quick info: " + provider.getQuickNavigateInfo(target.element(), target.original()));
    out().println("Documentation:");
    out().println(provider.generateDoc(target.element(), target.original()));
    return true;
  }
}
