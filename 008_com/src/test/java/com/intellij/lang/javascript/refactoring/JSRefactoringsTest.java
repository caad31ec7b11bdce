package com.intellij.lang.javascript.refactoring;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Refactor | Inline (the registered JSInlineHandler) and Safe Delete (the JavaScript safe delete processors) as the start's
 * "action Inline|SafeDelete FILE OFFSET" runs them, behind
 * the licence check: the setup registers the JavaScript file type itself, then boots the host on a folder as the start does.
 */
class JSRefactoringsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    // Every file is written before boot, and each test edits its own file. The exception is
    // del.js, which both safe deletes change in turn.
    Files.writeString(dir.resolve("var.js"), "function f() {\n  var x = 1 + 2;\n  return x * x;\n}\n");
    Files.writeString(dir.resolve("fun.js"), "function sq(a) {\n  return a * a;\n}\nvar y = sq(3);\n");
    Files.writeString(dir.resolve("del.js"), "var unused = [log('a'), 2];\nfunction g(a, b) { return b; }\ng(1, 2);\n");
    Files.writeString(dir.resolve("used.js"), "function mix(p, q, r) { return p + r; }\n");
    project = Start.boot(dir);
  }

  /**
   * Every question gets the same answer; 0 is the dialog's first choice.
   */
  private static String inline(String name, String at, int choice) throws IOException {
    return perform("Inline", name, at, message -> choice);
  }

  /**
   * The caret goes to the first occurrence of the marker. The answers are swapped back in finally,
   * so a failing action leaves none behind for the next test. The result is the document text the
   * action edited.
   */
  private static String perform(String action, String name, String at, Messages.TestDialog answers) throws IOException {
    Path path = dir.resolve(name);
    Messages.TestDialog old = Messages.setTestDialog(answers);
    try {
      assertTrue(ActionVerb.run(project, action, path, Files.readString(path).indexOf(at)));
    }
    finally {
      Messages.setTestDialog(old);
    }
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // Inline all (the dialog's first choice): every read of the variable becomes its initializer, in parentheses where the
  // operator around it binds tighter, and the declaration goes (the formatter indents the body by the code style).
  @Test
  void variableIsInlinedIntoEachReadAndRemoved() throws IOException {
    assertEquals("function f() {\n\n    return (1 + 2) * (1 + 2);\n}\n", inline("var.js", "x =", 0));
  }

  // A function called with an argument: the call becomes the returned expression with the argument for the parameter, and
  // the function goes (the white space around it stays: no formatter here).
  @Test
  void functionCallBecomesItsBody() throws IOException {
    assertEquals("\nvar y = 3 * 3;\n", inline("fun.js", "sq(3)", 0));
  }

  // Safe delete of a parameter takes the matching argument of each call with it; of a variable keeps its initializer's side
  // effects as statements.
  @Test
  void safeDeleteTakesArgumentsAndKeepsSideEffects() throws IOException {
    // The second delete works on the result of the first: del.js has already lost "a", so the
    // order of these two lines matters.
    assertEquals("var unused = [log('a'), 2];\nfunction g(b) { return b; }\ng(2);\n", perform("SafeDelete", "del.js", "a, b", message -> 0));
    assertEquals("log('a');\nfunction g(b) { return b; }\ng(2);\n", perform("SafeDelete", "del.js", "unused", message -> 0));
  }

  // Rules: a parameter the body reads is not deleted without a question (as a variable): answered No, nothing changes.
  @Test
  void safeDeleteAsksAboutAParameterTheBodyUses() throws IOException {
    List<String> asked = new ArrayList<>();
    // The message is recorded and answered No, so the test can check both the question and that
    // nothing changed.
    assertEquals("function mix(p, q, r) { return p + r; }\n", perform("SafeDelete", "used.js", "p,", message -> {
      asked.add(message);
      return Messages.NO;
    }));
    assertEquals(List.of("p has 1 usage that is not safe to delete.\nDelete anyway?"), asked);
  }
}
