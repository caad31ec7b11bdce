package com.intellij.lang.javascript.refactoring.changeSignature;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Refactor | Change Signature (the language's refactoring support, JSChangeSignatureProcessor) as the start's "action
 * ChangeSignature FILE OFFSET" runs it, behind the licence check: the setup registers the JavaScript file type itself, then boots
 * the host on a folder as the start does.
 */
class JSChangeSignatureTest {
  @TempDir
  static Path dir;
  static Project project;
  /**
   * Shared by all tests and never emptied by the helper. A test that checks it clears it first, or
   * earlier questions stay in it.
   */
  static final List<String> asked = new ArrayList<>();

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("add.js"), "function add(a, b, unused) {\n  return a + b;\n}\nadd(1, 2, 9);\nvar s = add(3, 4);\n");
    Files.writeString(dir.resolve("expr.js"), "var f = function(a, b) {\n  return a;\n};\nf(1, 2);\nf(...xs);\n");
    Files.writeString(dir.resolve("cls.ts"), "class A {\n  m(a: number) { return a; }\n  k() { return 0; }\n}\n" +
                                             "class B extends A {\n  m(a: number) { var n = 1; return n; }\n}\nnew B().m(2);\n");
    project = Start.boot(dir);
  }

  /** Performs the action at the text, the dialog's fields and questions answered from the map (by their start), OK pressed. */
  private static String changeSignature(String name, String at, Map<String, String> answers) throws IOException {
    Path path = dir.resolve(name);
    // Every question is recorded and answered OK.
    Messages.TestDialog old = Messages.setTestDialog(message -> {
      asked.add(message);
      return Messages.OK;
    });
    // A prompt gets the value of the first key it starts with, or null when none matches. Map.of
    // has no fixed order, so a prompt should match only one key.
    Messages.TestInputDialog oldInput = Messages.setTestInputDialog(message -> answers.entrySet().stream()
      .filter(answer -> message.startsWith(answer.getKey())).map(Map.Entry::getValue).findFirst().orElse(null));
    try {
      assertTrue(ActionVerb.run(project, "ChangeSignature", path, Files.readString(path).indexOf(at)));
    }
    finally {
      Messages.setTestDialog(old);
      Messages.setTestInputDialog(oldInput);
    }
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // Renamed, parameters swapped, one removed and one added: each call takes the new name, its arguments in the new order, loses
  // the removed one's and passes the value asked for the new one (a call missing an argument keeps it missing).
  @Test
  void functionAndCallsTakeTheNewSignature() throws IOException {
    // add(1, 2, 9) becomes sum(2, 1, 0): the arguments are swapped, 9 goes with the removed
    // parameter, and 0 is the value asked for c. Likewise add(3, 4) becomes sum(4, 3, 0).
    assertEquals("function sum(b, a, c) {\n  return a + b;\n}\nsum(2, 1, 0);\nvar s = sum(4, 3, 0);\n",
                 changeSignature("add.js", "add(a", Map.of("Name:", "sum", "Parameters:", "b, a, c", "Value of c", "0")));
  }

  // A function expression is renamed through the variable holding it; a new parameter with an initializer adds nothing to the
  // calls; a call with a spread argument is left as it is, after the question that tells so.
  @Test
  void functionExpressionRenamedThroughItsVariableAndSpreadCallKept() throws IOException {
    asked.clear();
    assertEquals("var g = function(b, x = 5) {\n  return a;\n};\ng(2);\ng(...xs);\n",
                 changeSignature("expr.js", "f(1", Map.of("Name:", "g", "Parameters:", "b, x = 5")));
    // The first question is the refactoring's own; the second lists the spread call.
    assertEquals(List.of("Change Signature", "Problems detected:\nThe call has a spread argument: its arguments will not be changed\nContinue anyway?"), asked);
  }

  // TypeScript: the overriding method changes too; the conflicts name a local of the override that the new parameter hides and
  // the class that already has a member of the new name (once); the empty return type field leaves the functions without one.
  @Test
  void overrideChangesTooAndConflictsAreAsked() throws IOException {
    asked.clear();
    // The marker picks A's m, whose body is "return a", not the override in B.
    assertEquals("class A {\n  k(a: number, n: string) { return a; }\n  k() { return 0; }\n}\n" +
                 "class B extends A {\n  k(a: number, n: string) { var n = 1; return n; }\n}\nnew B().k(2, \"x\");\n",
                 changeSignature("cls.ts", "m(a: number) { return", Map.of("Name:", "k", "Parameters:", "a: number, n: string", "Value of n", "'x'")));
    // Exactly two questions, and the second carries both conflicts.
    assertEquals(2, asked.size());
    assertTrue(asked.get(1).contains("There is already a variable n in function m. It will conflict with the new parameter."), asked.get(1));
    // Splitting with -1 keeps trailing empty parts, so the number of parts minus one counts the
    // phrase even when it ends the message. One occurrence gives 2 parts.
    assertEquals(1, asked.get(1).split("Class A already contains function k", -1).length - 1, asked.get(1));
  }
}
