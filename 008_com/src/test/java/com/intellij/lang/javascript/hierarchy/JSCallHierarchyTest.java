package com.intellij.lang.javascript.hierarchy;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Navigate | Call Hierarchy (the registered JSCallHierarchyProvider) as the start's "action CallHierarchy FILE OFFSET" shows it,
 * behind the licence check: the setup registers the JavaScript file type itself, then boots the host on a folder as the start does.
 */
class JSCallHierarchyTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    // The file type is registered before the host boots, so the booted project already reads
    // calls.js as JavaScript.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("calls.js"), "function leaf() { return 1; }\n" +
                                               "function middle() { return leaf() + leaf(); }\n" +
                                               "function top() { middle(); }\n" +
                                               "top();\n");
    project = Start.boot(dir);
  }

  // The callers of a function (the view the provider activates): each caller once with its count of calls, then its own
  // callers, down to the file's top-level code.
  @Test
  void callersAreShownAsATree() throws IOException {
    Path path = dir.resolve("calls.js");
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // The verb prints the tree instead of returning it, so System.out is captured; finally puts
    // the old stream back even when the verb throws.
    System.setOut(new PrintStream(printed, true));
    try {
      // The first "leaf" is the declared name at offset 9, just after "function ".
      assertTrue(ActionVerb.run(project, "CallHierarchy", path, Files.readString(path).indexOf("leaf")));
    }
    finally {
      System.setOut(old);
    }
    String text = printed.toString();
    // middle() calls leaf twice, hence "(2 usages)"; the last line is the file itself, for the
    // top-level call of top().
    assertTrue(text.contains("Caller Methods (scope: Production)\n" +
                             "      leaf() (calls.js)\n" +
                             "        middle() (calls.js) (2 usages)\n" +
                             "          top() (calls.js)\n" +
                             "            calls.js\n"), text);
  }
}
