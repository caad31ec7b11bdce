package com.intellij.lang.typescript.refactoring;

import backend.start.RenameVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Rename of a TypeScript member as the start's "rename FILE OFFSET NEWNAME" runs it: the registered
 * TypeScriptMemberInplaceRenameHandler renames in place, behind the licence check (the setup registers the file types
 * JSFileTypeFactory names, then boots the host on a folder as the start does).
 */
class TypeScriptMemberInplaceRenameTest {
  /**
   * One folder and one project for both tests; each renames in a different file, so their order
   * does not matter.
   */
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    // Written before the boot so the project takes them in; main.ts calls stock() from shop.ts,
    // which keeps that rename from staying in place.
    Files.writeString(dir.resolve("box.ts"), "class Box {\n  size: number;\n  grow() { return this.size + 1; }\n}\n");
    Files.writeString(dir.resolve("shop.ts"), "function stock() { return 1; }\n");
    Files.writeString(dir.resolve("main.ts"), "let n = stock();\n");
    project = Start.boot(dir);
  }

  /**
   * Gives what the rename prints to System.out; the offset is the first occurrence of at, and the
   * run must report success.
   */
  private static String rename(String name, String at, String newName) throws Exception {
    String text = Files.readString(dir.resolve(name));
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush, and UTF-8 both here and when decoding below, so the printed text comes back
    // unchanged.
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(RenameVerb.run(project, dir.resolve(name), text.indexOf(at), newName));
    }
    finally {
      // Restored even when the assertion fails, so later output reaches the console again.
      System.setOut(old);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }

  // A field used only in its file is renamed in place: the declaration and its uses in the file.
  @Test
  void memberIsRenamedInPlace() throws Exception {
    String printed = rename("box.ts", "size:", "volume");
    assertTrue(printed.contains("Rename by " + TypeScriptMemberInplaceRenameHandler.class.getName()), printed);
    assertTrue(printed.contains("? Rename size (in place) to: volume"), printed);
    assertTrue(printed.contains("class Box {\n  volume: number;\n  grow() { return this.volume + 1; }\n}\n"), printed);
  }

  // Rules: a function used in another file is not renamed in place: the plain rename (the dialog's) takes over and renames there too.
  @Test
  void usagesInOtherFilesFallBackToThePlainRename() throws Exception {
    String printed = rename("shop.ts", "stock(", "supply");
    assertTrue(printed.contains("? Rename stock and its usages to: supply"), printed);
    assertTrue(printed.contains("function supply() { return 1; }\n"), printed);
    assertTrue(printed.contains("let n = supply();\n"), printed);
  }
}
