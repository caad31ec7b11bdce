package com.intellij.lang.javascript.editing;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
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
 * Enter after an unmatched opening brace in a JavaScript dialect (TypeScript here: the handler leaves files of no dialect alone),
 * typed as the start's "action EditorEnter FILE OFFSET" does, behind the licence check: the setup registers the TypeScript file type
 * JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class JSEnterHandlerTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("call.ts"), "function f() {foo();\n");
    Files.writeString(dir.resolve("comma.ts"), "if (x) {a(), b();\n");
    project = Start.boot(dir);
  }

  /** The file's text after Enter with the caret right after its first '{'. */
  private static String enterAfterBrace(String name) throws IOException {
    Path path = dir.resolve(name);
    assertTrue(ActionVerb.run(project, "EditorEnter", path, Files.readString(path).indexOf('{') + 1));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  @Test
  void closingBraceFollowsTheStatementAfterTheCaret() throws IOException {
    assertEquals("function f() {\n  foo();\n}\n", enterAfterBrace("call.ts"));
  }

  @Test
  void inACommaExpressionOnlyTheLeftOperandMovesIntoTheBlock() throws IOException {
    assertEquals("if (x) {\n  a()\n}, b();\n", enterAfterBrace("comma.ts"));
  }
}
