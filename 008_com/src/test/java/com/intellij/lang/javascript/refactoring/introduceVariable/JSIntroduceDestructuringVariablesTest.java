package com.intellij.lang.javascript.refactoring.introduceVariable;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Refactor | Introduce Destructuring Variables (the registered JSIntroduceDestructuringVariablesAction) as the start's "action
 * JavaScript.IntroduceDestructuringVariables FILE OFFSET" runs it, behind the licence check: the setup registers the file types
 * JSFileTypeFactory names, then boots the host on a folder as the start does; the occurrences question is answered as the start
 * answers it.
 */
class JSIntroduceDestructuringVariablesTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
  }

  private static String introduce(String name, String text, String at, int answer) throws Exception {
    Path path = dir.resolve(name);
    Files.writeString(path, text);
    if (project == null) project = Start.boot(dir);
    Messages.TestDialog old = Messages.setTestDialog(message -> answer);
    try {
      assertTrue(ActionVerb.run(project, "JavaScript.IntroduceDestructuringVariables", path, text.indexOf(at)));
    }
    finally {
      Messages.setTestDialog(old);
    }
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // The properties read of the value at the caret become variables of one destructuring declaration of it (all occurrences).
  @Test
  void propertyReadsBecomeADestructuringDeclaration() throws Exception {
    assertEquals("function area(rect) {\n    const {width, height} = rect;\n    return width * height;\n}\n",
                 introduce("a.ts", "function area(rect) {\n    return rect.width * rect.height;\n}\n", "rect.width", 1));
  }

  // Rules: at an index the indexings become an array destructuring, their variables named by position.
  @Test
  void indexingsBecomeAnArrayDestructuring() throws Exception {
    assertEquals("function sum(pair) {\n    const [first, second] = pair;\n    return first + second;\n}\n",
                 introduce("b.ts", "function sum(pair) {\n    return pair[0] + pair[1];\n}\n", "[0]", 1));
  }

  // Rules: with another indent and both reads in one statement too, the temporary variable is inlined into the declaration and
  // goes (no read is inlined in its place).
  @Test
  void temporaryVariableGoesWhateverTheLayout() throws Exception {
    assertEquals("function show(user) {\n    const {name, age} = user;\n    console.log(name, age);\n}\n",
                 introduce("c.ts", "function show(user) {\n  console.log(user.name, user.age);\n}\n", "user.name", 1));
  }

  // Offered by the dialect at the caret (an ECMAScript 6 file's), not by the file's own language.
  @Test
  void offeredInEcmaScript6Files() throws Exception {
    assertEquals("function show(config) {\n    const {host} = config;\n    return host;\n}\n",
                 introduce("d.mjs", "function show(config) {\n  return config.host;\n}\n", "config.host", 1));
    // still not in a file of the project's level, ECMAScript 5.1
    Path plain = dir.resolve("e.js");
    Files.writeString(plain, "function show(config) {\n  return config.host;\n}\n");
    assertFalse(ActionVerb.run(project, "JavaScript.IntroduceDestructuringVariables", plain, 33));
  }
}
