package com.intellij.lang.javascript.documentation;

import backend.start.DocVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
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
 * The quick info of a JavaScript or TypeScript symbol as the start's "doc FILE OFFSET" shows it (the documentation provider
 * registered for JavaScript), behind the licence check: the setup registers the file types JSFileTypeFactory names (its
 * constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class JSQuickNavigateInfoTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("b.js"), "class Counter {\n  count(step) { return step; }\n}\nconst limit = 10;\nlet c = new Counter();\n" +
                                           "c.count(limit);\nfunction twice(x, y) { return x; }\ntwice(1, 2);\n");
    Files.writeString(dir.resolve("a.ts"), "export class Box<T> {\n  private size: number = 1;\n  get(key: string, ...rest: T[]): T { return null; }\n}\n" +
                                           "let box = new Box<string>();\nbox.get('k');\nconst max = 3;\n" +
                                           "interface P { x: number; }\nlet p: P = null;\np.x;\n[1, 2].length;\n");
    project = Start.boot(dir);
  }

  /** The quick info line the start's doc verb prints for what the text just after {@code before}'s start points at. */
  private static String quickInfo(String file, String before) throws IOException {
    Path path = dir.resolve(file);
    int offset = Files.readString(path).indexOf(before);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(DocVerb.run(project, path, offset), before);
    }
    finally {
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith("Quick info: ")).findFirst()
      .map(line -> line.substring("Quick info: ".length())).orElse(null);
  }

  // A reference shows what it names: a function with its parameters, a variable with its keyword and initializer.
  @Test
  void quickInfoOfWhatAReferenceNames() throws IOException {
    assertTrue(quickInfo("b.js", "twice(1").startsWith("function twice(x, y)"));
    assertEquals("const limit = 10", quickInfo("b.js", "limit);"));
  }

  // TypeScript (its own builder, the service off): export and visibility modifiers, the class with its type parameters as the member's
  // parent, rest and optional parameters with their types, the inferred type of a variable with its type arguments, an initializer
  // only where it is a literal or reference and the variable no const; angle brackets escaped for HTML.
  @Test
  void typeScriptDeclarationsShowModifiersTypesAndGenerics() throws IOException {
    assertEquals("export class Box&lt;T&gt;", quickInfo("a.ts", "Box<T>"));
    assertEquals("(property) private Box&lt;T&gt;.size: number = 1", quickInfo("a.ts", "size"));
    assertEquals("(function) public Box&lt;T&gt;.get(key: string, ...rest: T[]): T", quickInfo("a.ts", "get(key"));
    assertEquals("let box: Box&lt;string&gt;", quickInfo("a.ts", "box = "));
    assertEquals("const max: 3", quickInfo("a.ts", "max = "));
  }

  // A property of an interface, the library's too, shows as a class's field does: kind, interface, name and type.
  @Test
  void interfacePropertyShowsItsInterfaceAndType() throws IOException {
    assertEquals("(property) P.x: number", quickInfo("a.ts", "x;"));
    assertEquals("(property) P.x: number", quickInfo("a.ts", "x: number"));
    assertTrue(quickInfo("a.ts", "length").startsWith("(property) Array&lt;T&gt;.length: number"));
  }
}
