package com.intellij.lang.javascript.editing;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Move Statement Up/Down in JavaScript (the registered JSStatementUpDownMover) as the start's "action MoveStatementDown FILE
 * OFFSET" runs it, behind the licence check: the setup registers the JavaScript file type JSFileTypeFactory names (its
 * constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class JSStatementMoverTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("stmt.js"), "function f() {\n  let a = 1; // one\n  let b = 2;\n}\n");
    Files.writeString(dir.resolve("block.js"), "let a = 1;\nif (a) {\n  a++;\n}\n");
    project = Start.boot(dir);
  }

  private static String run(String action, String name, String at) throws IOException {
    Path path = dir.resolve(name);
    assertTrue(ActionVerb.run(project, action, path, Files.readString(path).indexOf(at)));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // A statement swaps with the next one, its end-of-line comment with it; moved down onto a block statement's first line it
  // goes into the block (no formatter re-indents it here).
  @Test
  void statementsSwapAndEnterTheBlockBelow() throws IOException {
    assertEquals("function f() {\n  let b = 2;\n  let a = 1; // one\n}\n", run("MoveStatementDown", "stmt.js", "let a"));
    assertEquals("if (a) {\nlet a = 1;\n  a++;\n}\n", run("MoveStatementDown", "block.js", "let a"));
  }
}
