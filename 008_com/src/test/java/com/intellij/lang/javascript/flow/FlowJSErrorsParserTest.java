package com.intellij.lang.javascript.flow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The errors Flow reports as JSON (the real flow of npm's flow-bin, "flow check --json" on a temp project), as the IDE's
 * problems: text, details, file, category and range.
 */
class FlowJSErrorsParserTest {
  @TempDir
  Path dir;

  private void run(String... command) throws Exception {
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
      .redirectOutput(dir.resolve("out.log").toFile()).start();
    assertTrue(process.waitFor(300, TimeUnit.SECONDS), String.join(" ", command));
  }

  @Test
  void flowsErrorsBecomeProblemsOfTheirFile() throws Exception {
    run("npm", "install", "--no-audit", "--no-fund", "--no-save", "flow-bin");
    Files.writeString(dir.resolve(".flowconfig"), "");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst x: number = 'a';\n");
    Files.writeString(dir.resolve("b.js"), "// @flow\nfunction f(s: string) { return s; }\nf(1);\n");
    Process flow = new ProcessBuilder("node", "node_modules/flow-bin/cli.js", "check", "--json", ".").directory(dir.toFile())
      .redirectOutput(dir.resolve("flow.json").toFile()).start();
    assertTrue(flow.waitFor(300, TimeUnit.SECONDS));
    JsonObject json = JsonParser.parseString(Files.readString(dir.resolve("flow.json"))).getAsJsonObject();

    String a = dir.resolve("a.js").toString();
    List<JSAnnotationError> errors = FlowJSErrorsParser.Companion.parseFlowErrors(a, dir.toString(), json);
    assertEquals(1, errors.size(), "only a.js's errors: " + errors);
    JSLanguageServiceAnnotationResult error = (JSLanguageServiceAnnotationResult)errors.get(0);
    assertEquals("error", error.getCategory());
    assertEquals(a, error.getAbsoluteFilePath());
    assertTrue(error.getDescription().startsWith("Cannot assign `'a'` to `x`"), error.getDescription());
    // 'a' at line 2, columns 19..21 as Flow counts (one-based, its end inclusive): zero-based here, the end exclusive
    assertEquals(List.of(1, 18, 1, 21), List.of(error.getLine(), error.getColumn(), ((JSAnnotationRangeError)error).getEndLine(),
                                                ((JSAnnotationRangeError)error).getEndColumn()));
    // the details name the places the error refers to, with links relative to the project
    assertTrue(error.getTooltipText().startsWith("Flow: "), error.getTooltipText());
    assertTrue(error.getTooltipText().contains("a.js:2</a>"), error.getTooltipText());

    assertEquals(2, FlowJSErrorsParser.Companion.parseFlowErrors(null, dir.toString(), json).size(), "every file's errors");
  }
}
