package com.intellij.lang.typescript.refactoring;

import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Extracting a TypeScript type at the caret into a type alias (TypeScriptExtractTypeAliasHandler), behind the licence check: the
 * setup registers the file types JSFileTypeFactory names, then boots the host on a folder as the start does; the choices the
 * handler asks (which occurrences) are answered as the start answers them.
 */
class TypeScriptExtractTypeAliasTest {
  /**
   * Static, so both tests share one folder and the single project booted in it; each test writes
   * its own file (a.ts, b.ts) so the tests never touch each other's text.
   */
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
  }

  /**
   * Runs the handler with the caret at the first occurrence of at (which must occur in text) and
   * every dialog answered with answer; gives the file's text after the refactoring.
   */
  private static String extract(String name, String text, String at, int answer) throws Exception {
    Path path = dir.resolve(name);
    Files.writeString(path, text);
    // The host boots once, on the first call; a file written later is picked up by
    // refreshAndFindFileByPath below.
    if (project == null) project = Start.boot(dir);
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString());
    Editor editor = null;
    // If no text editor opens, editor stays null and moving the caret throws.
    for (FileEditor fileEditor : FileEditorManager.getInstance(project).openFile(file, true)) {
      if (fileEditor instanceof TextEditor) editor = ((TextEditor)fileEditor).getEditor();
    }
    editor.getCaretModel().moveToOffset(text.indexOf(at));
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // answer is the button the dialog reports: 1 takes all occurrences, 0 only this one, as the
    // two tests use them.
    Messages.TestDialog old = Messages.setTestDialog(message -> answer);
    try {
      Editor target = editor;
      // the host runs a refactoring on the event dispatch thread
      SwingUtilities.invokeAndWait(() -> new TypeScriptExtractTypeAliasHandler().invoke(project, target, psiFile, null));
    }
    finally {
      // Restored even when the handler throws, so no later dialog gets this answer.
      Messages.setTestDialog(old);
    }
    // Committed so the PSI text returned below holds the handler's document edits.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    return psiFile.getText();
  }

  // The union type at the caret becomes "type Created = ...;" before the statement (no name follows from it); with "all
  // occurrences" chosen, the equal type elsewhere in the scope is replaced too.
  @Test
  void typeBecomesAnAliasForAllOccurrences() throws Exception {
    assertEquals("type Created = string | number;\nlet p: Created;\nlet q: Created;\n",
                 extract("a.ts", "let p: string | number;\nlet q: string | number;\n", "string", 1));
  }

  // Rules: "this occurrence only" leaves the equal type elsewhere; a name already taken in the scope gets a number; the alias
  // goes right before the statement holding the type.
  @Test
  void onlyTheChosenOccurrenceAndAFreeName() throws Exception {
    assertEquals("let Created = 1;\ntype Created1 = [string, number];\nlet p: Created1;\nlet q: [string, number];\n",
                 extract("b.ts", "let Created = 1;\nlet p: [string, number];\nlet q: [string, number];\n", "[string", 0));
  }
}
