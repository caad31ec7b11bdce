package com.intellij.lang.javascript.editing;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Paste into a JavaScript string (the registered JSStringLiteralCopyPasteProcessor) as the start's "action EditorPaste FILE OFFSET"
 * runs it, behind the licence check: the setup registers the JavaScript file type JSFileTypeFactory names (its constructor, the
 * check, stays refusing), then boots the host on a folder as the start does.
 */
class JSStringPasteTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("paste.js"), "let s = 'ab';\nlet t = 1;\n");
    project = Start.boot(dir);
  }

  private static String paste(String name, String clipboard, int offset) throws IOException {
    Path path = dir.resolve(name);
    CopyPasteManager.getInstance().setContents(new StringSelection(clipboard));
    assertTrue(ActionVerb.run(project, "EditorPaste", path, offset));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // Inside the quotes the quote is escaped and a line break ends the literal, joined to the next by "+"; outside it goes in as it is.
  @Test
  void textPastedIntoAStringIsEscaped() throws IOException {
    assertEquals("let s = 'ait\\'s\\n'+\n'okb';\nlet t = 1;\n", paste("paste.js", "it's\nok", 10));
    String text = paste("paste.js", "'x'", 0);
    assertTrue(text.startsWith("'x'let s"), text);
  }
}
