package com.intellij.javascript;

import backend.start.ParameterInfoVerb;
import backend.start.Start;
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
 * Parameter info of calls (the handlers registered as codeInsight.parameterInfo) as the start's parameterinfo verb prints it, from
 * the functions the call resolves to. Behind the licence check: the setup registers the file types JSFileTypeFactory names, then
 * boots the host on the folder.
 */
class JSParameterInfoTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("b.ts"), "function move(x, y, ...rest) {}\nmove(1, 2, 3, 4);\nclass Box { constructor(w, h) {} }\n" +
                                           "new Box(1, 2);\nnone(1);\nfunction stop() {}\nstop();\n" +
                                           "function pad(text: string, width?: number): string { return text; }\npad('a', 2);\n");
    project = Start.boot(dir);
  }

  /** What the verb prints with the caret just after {@code marker}: the handler line's end, then the items; null when it shows nothing. */
  private static List<String> info(String file, String marker) throws IOException {
    Path path = dir.resolve(file);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    boolean shown;
    try {
      String text = Files.readString(path);
      shown = ParameterInfoVerb.run(project, path, text.indexOf(marker) + marker.length());
    }
    finally {
      System.setOut(out);
    }
    if (!shown) return null;
    List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
    lines.set(0, lines.get(0).substring(lines.get(0).indexOf(" (") + 1));
    return lines.stream().map(String::trim).collect(Collectors.toList());
  }

  // The signature of the function (a class's constructor for "new") with the parameter the caret is at; arguments
  // past a rest parameter are its own; with types, optional parameters shown as such.
  @Test
  void signaturesOfTheCallAtTheCaret() throws IOException {
    assertEquals(List.of("(TypeScriptParameterInfoHandler): 1", "x, y, ...rest    (current: ...rest)"), info("b.ts", "move(1, 2, 3, "));
    assertEquals(List.of("(TypeScriptParameterInfoHandler): 1", "w, h    (current: w)"), info("b.ts", "new Box("));
    assertEquals(List.of("(TypeScriptParameterInfoHandler): 1", "text: string, width?: number    (current: width?: number)"),
                 info("b.ts", "pad('a', "));
  }

  // No function to show: an unresolved callee gives no hint (the TypeScript service being off, and JavaScript's handler leaving
  // TypeScript files to TypeScript's); a function without parameters says so.
  @Test
  void unresolvedCalleeAndNoParameters() throws IOException {
    assertNull(info("b.ts", "none("));
    assertEquals(List.of("(TypeScriptParameterInfoHandler): 1", "<no parameters>"), info("b.ts", "\nstop("));
  }
}
