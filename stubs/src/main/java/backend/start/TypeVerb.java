// Stand-in for the host IDE: the start's verb "type FILE OFFSET TEXT": TEXT's characters typed one by one into FILE's editor with
// the caret at OFFSET, each through the registered typed handlers (TypedHandler); prints the document (in memory), the caret's
// offset and what the typing asked to pop up.
package backend.start;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.editorActions.TypedHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.io.PrintStream;
import java.nio.file.Path;

public final class TypeVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private TypeVerb() { }

  public static boolean run(Project project, Path path, int offset, String text) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    Editor editor = Targets.editorAt(project, file.getVirtualFile(), -1, false);
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (editor == null || document == null) {
      out().println("No editor for " + path);
      return false;
    }
    Editor typing = editor;
    typing.getCaretModel().moveToOffset(offset);
    StringBuilder popups = new StringBuilder();
    // All characters go in one write command, while the IDE runs each keystroke as a command of
    // its own.
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, () -> {
      for (char c : text.toCharArray()) {
        TypedHandler.type(typing, file, c);
        String popup = AutoPopupController.getInstance(project).takeLastPopup();
        if (popup != null) popups.append("Popup after '").append(c).append("': ").append(popup).append('\n');
      }
    });
    out().print(document.getText());
    if (!document.getText().endsWith("\n")) out().println();
    out().println("Caret at " + typing.getCaretModel().getOffset());
    out().print(popups);
    return true;
  }
}
