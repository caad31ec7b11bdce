package com.intellij.lang.javascript.editor;

import backend.start.BreadcrumbsVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The editor's breadcrumbs of JavaScript and TypeScript (JSBreadcrumbsProvider, registered as breadcrumbsInfoProvider) as the start's
 * breadcrumbs verb prints them. Behind the licence check: the setup registers the file types JSFileTypeFactory names, then boots the
 * host on the folder.
 */
class JSBreadcrumbsProviderTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JSXHarmonyFileType.INSTANCE, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("a.jsx"), "const api = function () {\n  [1, 2].forEach(function () {\n" +
                                            "    switch (mode.current.value.name) { case 1: here(); }\n  });\n};\n");
    Files.writeString(dir.resolve("b.ts"), "namespace Shop {\n  export class Cart {\n    add(item) { here(); }\n  }\n}\n");
    project = Start.boot(dir);
  }

  /** The crumbs (with their actions) the verb prints for the caret just before {@code marker}. */
  private static List<String> crumbs(String file, String marker) throws IOException {
    Path path = dir.resolve(file);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(BreadcrumbsVerb.run(project, path, Files.readString(path).indexOf(marker)));
    }
    finally {
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8).lines().skip(1).map(String::trim).collect(Collectors.toList());
  }

  // The crumbs from the outermost: a variable initialized by a function (its function is no crumb of its own), an
  // anonymous callback named by the function it is passed to, a switch with its expression cut to 20 characters; TypeScript's
  // namespace, class and method, whose qualified names the context action copies (a callback has none: disabled).
  @Test
  void crumbsAroundTheCaret() throws IOException {
    assertEquals(List.of("api()", "action: Copy Qualified Name", "callback for forEach()", "action: Copy Qualified Name (disabled)",
                         "switch (mode.current.value.n...)", "action: Copy Qualified Name (disabled)"), crumbs("a.jsx", "here"));
    assertEquals(List.of("Shop", "action: Copy Qualified Name", "Cart", "action: Copy Qualified Name", "add()", "action: Copy Qualified Name"),
                 crumbs("b.ts", "here"));
  }
}
