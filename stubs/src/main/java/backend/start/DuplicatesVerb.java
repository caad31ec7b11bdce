// Stand-in for the host IDE: the start's verb "duplicates FOLDER": the IDE's "locate duplicates" over the folder (as the project):
// the duplicate detector goes through the files whose language has a registered duplicates scope, and each group of duplicated
// fragments is printed with its files and lines.
package backend.start;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.clones.core.DuplicateDetector;
import com.jetbrains.clones.languagescope.DuplicateScope;
import com.jetbrains.clones.structures.TextFragment;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class DuplicatesVerb {
  private static final PrintStream out = System.out;

  private DuplicatesVerb() { }

  static boolean run(Path folder) {
    if (!Files.isDirectory(folder)) {
      out.println("No such folder: " + folder);
      return false;
    }
    Project project = Start.boot(folder);
    List<String> scopes = new ArrayList<>();
    for (DuplicateScope scope : DuplicateDetector.EP_NAME.getExtensionList()) scopes.add(scope.getLanguageName());
    List<PsiFile> files = new ArrayList<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile != null) files.add(psiFile);
    }
    List<DuplicateDetector.Duplicate> duplicates = new DuplicateDetector(project).findDuplicates(files);
    out.println("Duplicates in " + folder + " (scopes: " + String.join(", ", scopes) + "): " + duplicates.size() + " group(s)");
    for (DuplicateDetector.Duplicate duplicate : duplicates) {
      List<TextFragment> fragments = new ArrayList<>();
      fragments.add(duplicate.getClone().getMain());
      fragments.addAll(duplicate.getClone().getDuplicates());
      out.println("  " + duplicate.getScope().getPresentableName() + ", size " + duplicate.getSize() + ", " + fragments.size() + " fragments:");
      for (TextFragment fragment : fragments) out.println("    " + where(project, folder, fragment));
    }
    return true;
  }

  /** The fragment's file (from the folder), lines and offsets. */
  private static String where(Project project, Path folder, TextFragment fragment) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(fragment.getFile());
    com.intellij.openapi.editor.Document document = psiFile.getViewProvider().getDocument();
    int first = document.getLineNumber(fragment.getRange().getStartOffset()) + 1;
    int last = document.getLineNumber(Math.max(fragment.getRange().getStartOffset(), fragment.getRange().getEndOffset() - 1)) + 1;
    return folder.relativize(Path.of(fragment.getFile().getPath())) + ":" + first + "-" + last + " " + fragment.getRange();
  }
}
