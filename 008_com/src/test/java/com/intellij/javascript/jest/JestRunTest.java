package com.intellij.javascript.jest;

import backend.start.RunVerb;
import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jest run configurations made from the place in a spec file (behind the licence check: the setup registers the JavaScript
 * file type), run with jest installed from the npm registry into the temp project.
 */
class JestRunTest {
  @TempDir
  static Path dir;
  static Project project;

  /**
   * 'subtracts' expects 3 - 1 to be 5, so it fails; the suite run relies on that.
   */
  static final String SPEC = "describe('Calculator', function () {\n" +
                             "  test('adds', function () { expect(1 + 2).toBe(3); });\n" +
                             "  test('subtracts', function () { expect(3 - 1).toBe(5); });\n" +
                             "});\n";

  @BeforeAll
  static void boot() throws Exception {
    // Settings go to the temp folder, not the user's config.
    System.setProperty("host.config.path", dir.resolve("config").toString());
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"calc\", \"version\": \"1.0.0\", \"devDependencies\": {\"jest\": \"*\"}}");
    Files.writeString(dir.resolve("calc.test.js"), SPEC);
    // Needs npm on PATH and access to the registry; stderr is merged so a failed install shows its
    // output in the assertion.
    Process install = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--loglevel=error")
      .directory(dir.toFile()).redirectErrorStream(true).start();
    // Output is read to the end before waiting, so npm cannot block on a full pipe.
    String installed = new String(install.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(install.waitFor(300, TimeUnit.SECONDS) && install.exitValue() == 0, installed);
    project = Start.boot(dir);
    // "node" is resolved from PATH.
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
  }

  private static String run(int offset) {
    PrintStream old = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    System.setOut(new PrintStream(text, true, StandardCharsets.UTF_8));
    try {
      RunVerb.run(project, dir.resolve("calc.test.js"), offset, null);
    }
    finally {
      System.setOut(old);
    }
    return text.toString(StandardCharsets.UTF_8);
  }

  @Test
  void testAtTheCaretRunsAloneAndItsSuiteRunsAll() {
    // One past the quote, inside the 'adds' name: a TEST-scope configuration for that test alone.
    String test = run(SPEC.indexOf("'adds'") + 1);
    assertTrue(test.contains("JestRunConfigurationProducer") && test.contains("<scope-kind>TEST</scope-kind>"), test);
    assertTrue(test.contains("<test-name>Calculator</test-name>") && test.contains("<test-name>adds</test-name>"), test);
    // Only 'adds' runs; 'subtracts' is skipped.
    assertTrue(test.contains("1 passed") && test.contains("1 skipped"), test);

    // Two characters into "describe": the SUITE scope, which runs both tests.
    String suite = run(SPEC.indexOf("describe") + 2);
    assertTrue(suite.contains("<scope-kind>SUITE</scope-kind>"), suite);
    // 'adds' passes, 'subtracts' fails, so jest exits with 1.
    assertTrue(suite.contains("1 failed") && suite.contains("1 passed") && suite.contains("exit code 1"), suite);
  }
}
