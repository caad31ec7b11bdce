package com.intellij.lang.javascript.editing;

import backend.start.Start;
import backend.start.TypeVerb;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Typing into a TypeScript file through the registered typed handler (JavaScriptTypedHandler, typedHandler) as the start's type verb
 * does it. Behind the licence check: the setup registers the file type JSFileTypeFactory names, then boots the host on the folder.
 */
class JavaScriptTypedHandlerTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(TypeScriptFileType.INSTANCE);
    project = Start.boot(dir);
  }

  /** What the verb prints after typing {@code typed} where {@code marker} is in a new file of the text (the marker removed). */
  private static String type(String name, String text, String typed) throws IOException {
    Path path = dir.resolve(name);
    Files.writeString(path, text.replace("|", ""));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(TypeVerb.run(project, path, text.indexOf('|'), typed));
    }
    finally {
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }

  // '<' after a class's name closes the generic, the '>' typed later steps over that one; '$' in a template string
  // starts an interpolation with the caret inside; '.' after a name pops up member completion, in a string it does not.
  @Test
  void typingInTypeScript() throws IOException {
    assertEquals("let m: Map<>;\nCaret at 11\n", type("a.ts", "let m: Map|;", "<"));
    assertEquals("let m: Map<string>;\nCaret at 18\n", type("f.ts", "let m: Map|;", "<string>"));
    assertEquals("let m = a < b;\nCaret at 12\n", type("b.ts", "let m = a |b;", "< "));
    assertEquals("let s = `a ${}`;\nCaret at 13\n", type("c.ts", "let s = `a |`;", "$"));
    assertEquals("a.;\nCaret at 2\nPopup after '.': completion at 1\n", type("d.ts", "a|;", "."));
    assertEquals("let s = 'a.';\nCaret at 11\n", type("e.ts", "let s = 'a|';", "."));
  }
}
