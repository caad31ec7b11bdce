package com.intellij.lang.javascript.refactoring.introduceVariable;

import backend.start.ActionVerb;
import backend.start.FixVerb;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Introduce Variable (JSIntroduceVariableHandler) as the postfix templates .var/.let/.const expand it (action
 * ExpandLiveTemplateByTab, the registered JavaScriptPostfixTemplateProvider) and as the intention does (fix), behind the
 * licence check: the setup registers the file types JSFileTypeFactory names, then boots the host on a folder as the start does.
 */
class JSIntroduceVariableTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("c.ts"), "function f(items) {\n  g(items.length + 1).const\n}\n");
    Files.writeString(dir.resolve("l.ts"), "function f(items) {\n  g(items.length + 1).let\n}\n");
    Files.writeString(dir.resolve("v.ts"), "function f(items) {\n  g(items.length + 1).var\n}\n");
    Files.writeString(dir.resolve("i.ts"), "function f(items) {\n  return items.length * 2;\n}\n");
    Files.writeString(dir.resolve("o.ts"), "function f(a) {\n  if (a.size * 2 > 1) g(a.size * 2);\n  const n = a.size;\n  return a.size * 2;\n}\n");
    Files.writeString(dir.resolve("n.ts"), "function f(a) {\n  h(function () {\n    return a.size * 2;\n  });\n  return a.size * 2;\n}\n");
    project = Start.boot(dir);
  }

  private static String text(String name) {
    Path path = dir.resolve(name);
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText().toString();
  }

  private static String tab(String name) {
    String text = text(name);
    assertTrue(ActionVerb.run(project, "ExpandLiveTemplateByTab", dir.resolve(name), text.indexOf("\n}")));
    return text(name);
  }

  // "EXPR.const", ".let", ".var" put the expression into a variable declared with that keyword.
  @Test
  void postfixTemplatesDeclareWithTheirKeyword() {
    assertEquals("function f(items) {\n  const g1 = g(items.length + 1);\n}\n", tab("c.ts"));
    assertEquals("function f(items) {\n  let g1 = g(items.length + 1);\n}\n", tab("l.ts"));
    assertEquals("function f(items) {\n  var g1 = g(items.length + 1);\n}\n", tab("v.ts"));
  }

  // The intention introduces a variable for the expression at the caret, declared before its statement.
  @Test
  void intentionIntroducesAVariableForTheExpressionAtTheCaret() {
    String text = text("i.ts");
    assertTrue(FixVerb.run(project, dir.resolve("i.ts"), text.indexOf("* 2"), "Introduce Local Variable"));
    assertEquals("function f(items) {\n  let number = items.length * 2;\n  return number;\n}\n", text("i.ts"));
  }

  // The answer "all" to the occurrences question replaces every equal expression of the function, the declaration going before
  // the first; not offered on an if's condition nor on a variable's initializer.
  @Test
  void allOccurrencesOnRequestAndNoOfferWhereTheExpressionCannotMove() {
    String text = text("o.ts");
    assertFalse(FixVerb.run(project, dir.resolve("o.ts"), text.indexOf("> 1"), "Introduce Local Variable"));
    assertFalse(FixVerb.run(project, dir.resolve("o.ts"), text.indexOf("size;"), "Introduce Local Variable"));
    Messages.TestDialog old = Messages.setTestDialog(message -> 1);
    try {
      assertTrue(FixVerb.run(project, dir.resolve("o.ts"), text.lastIndexOf("* 2"), "Introduce Local Variable"));
    }
    finally {
      Messages.setTestDialog(old);
    }
    assertEquals("function f(a) {\n  let number = a.size * 2;\n  if (number > 1) g(number);\n  const n = a.size;\n  return number;\n}\n",
                 text("o.ts"));
  }

  // With the first occurrence in a nested function, the declaration goes where every occurrence sees it.
  @Test
  void allOccurrencesFromANestedFunctionOnAreDeclaredBeforeTheOuterStatement() {
    Messages.TestDialog old = Messages.setTestDialog(message -> 1);
    try {
      assertTrue(FixVerb.run(project, dir.resolve("n.ts"), text("n.ts").lastIndexOf("* 2"), "Introduce Local Variable"));
    }
    finally {
      Messages.setTestDialog(old);
    }
    assertEquals("function f(a) {\n  let number = a.size * 2;\n  h(function () {\n    return number;\n  });\n  return number;\n}\n",
                 text("n.ts"));
  }
}
