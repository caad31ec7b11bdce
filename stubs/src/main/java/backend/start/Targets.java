// Stand-in for the host IDE: what the caret points at, as the IDE's navigation, documentation, usages and rename take it: going out
// from the token at the offset, the first element whose name token is there (a declaration), else the first reference there that
// resolves (its target, with the referring element as the original one).
package backend.start;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.PsiManagerImpl;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class Targets {
  private Targets() { }

  /** The element pointed at and the element the user points with (the same one for a declaration). */
  record Target(PsiElement element, PsiElement original) { }

  static PsiFile file(Project project, Path path) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    return file == null || file.isDirectory() ? null : PsiManager.getInstance(project).findFile(file);
  }

  /** The file's text editor (opened, focused if asked) with the caret at the offset, where it is not negative; null where the
   * file opens in no text editor. */
  static Editor editorAt(Project project, VirtualFile file, int offset, boolean focus) {
    return FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, offset), focus);
  }

  /** The file's text editor at the offset, as {@link #editorAt}, once the IDE's background highlighting of an opened editor has run
   * on the file: the annotators registered for its language (what they mark is not shown here; one that fails is passed over). */
  static Editor highlightedEditorAt(Project project, PsiFile file, int offset) {
    Editor editor = editorAt(project, file.getVirtualFile(), offset, false);
    // What the annotators mark stays in this local holder and is dropped, so the editor gets no
    // highlighting from it, unlike the IDE, which shows annotations in the editor.
    com.intellij.lang.annotation.AnnotationHolderImpl holder = new com.intellij.lang.annotation.AnnotationHolderImpl();
    for (com.intellij.lang.annotation.Annotator annotator : com.intellij.lang.LanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage())) {
      try {
        Start.walk(file, e -> annotator.annotate(e, holder));
      }
      catch (RuntimeException ignored) {
      }
    }
    return editor;
  }

  static Target at(PsiFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof PsiNameIdentifierOwner) {
        PsiElement name = ((PsiNameIdentifierOwner)e).getNameIdentifier();
        if (name != null && name.getTextRange().containsOffset(offset)) return new Target(e, e);
      }
      for (PsiReference reference : e.getReferences()) {
        if (!reference.getRangeInElement().shiftRight(e.getTextRange().getStartOffset()).containsOffset(offset)) continue;
        PsiElement resolved = reference.resolve();
        if (resolved != null) return new Target(resolved, e);
      }
    }
    return null;
  }

  /** Where an element is: its file, line and first line of text. */
  static String describe(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return String.valueOf(element);
    if (element == file) return file.getVirtualFile().getPath();
    int line = file.getViewProvider().getDocument().getLineNumber(element.getTextRange().getStartOffset()) + 1;
    String text = element.getText();
    return file.getVirtualFile().getPath() + ":" + line + " '" + text.split("\n", 2)[0] + "'" + (text.contains("\n") ? "..." : "");
  }

  /** The texts of the files the project has read, to tell later which an edit changed. */
  static Map<PsiFile, String> snapshot(Project project) {
    Map<PsiFile, String> texts = new LinkedHashMap<>();
    for (PsiFile file : ((PsiManagerImpl)PsiManager.getInstance(project)).getLoadedFiles()) texts.put(file, file.getText());
    return texts;
  }

  /** Prints each file whose text differs from the snapshot (a file read since: from its text on disk), with its path (in memory; the disk keeps its text). */
  static void printChanged(Project project, Map<PsiFile, String> before, PsiFile... except) {
    for (PsiFile file : ((PsiManagerImpl)PsiManager.getInstance(project)).getLoadedFiles()) {
      if (java.util.Arrays.asList(except).contains(file)) continue;
      String old = before.containsKey(file) ? before.get(file) : file.getViewProvider().getContents().toString();
      if (file.getText().equals(old)) continue;
      System.out.println("--- " + file.getVirtualFile().getPath());
      System.out.print(file.getText());
      if (!file.getText().endsWith("\n")) System.out.println();
    }
  }
}
