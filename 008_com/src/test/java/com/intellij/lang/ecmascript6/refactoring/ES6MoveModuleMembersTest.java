package com.intellij.lang.ecmascript6.refactoring;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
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
 * Refactor | Move of an ES6 module's member (the registered ES6MoveModuleMembersHandler) as the start's "action Move FILE OFFSET"
 * runs it, the dialog's target path typed in, behind the licence check: the setup registers the ES6 file type itself, then
 * boots the host on a folder as the start does.
 */
class ES6MoveModuleMembersTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(ES6FileType.INSTANCE);
    Files.writeString(dir.resolve("util.mjs"), "export function square(x) { return x * x; }\nexport function cube(x) { return x * square(x); }\n");
    Files.writeString(dir.resolve("app.mjs"), "import {square} from \"./util\";\nsquare(2);\n");
    Files.writeString(dir.resolve("shapes.mjs"), "");
    Files.writeString(dir.resolve("calc.mjs"), "function helper() { return 2; }\nexport function twice() { return helper() * 2; }\n");
    Files.writeString(dir.resolve("extra.mjs"), "");
    Files.writeString(dir.resolve("money.mjs"), "export function rate() { return 2; }\nexport function fee(x) { return x * rate(); }\n");
    Files.writeString(dir.resolve("fees.mjs"), "");
    project = Start.boot(dir);
  }

  private static String text(String name) {
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())).getText();
  }

  private static boolean move(String name, String at, String target) throws IOException {
    Path path = dir.resolve(name);
    Messages.TestDialog oldDialog = Messages.setTestDialog(message -> Messages.OK);
    Messages.TestInputDialog oldInput = Messages.setTestInputDialog(message -> message.startsWith("To:") ? target : null);
    try {
      return ActionVerb.run(project, "Move", path, Files.readString(path).indexOf(at));
    }
    finally {
      Messages.setTestDialog(oldDialog);
      Messages.setTestInputDialog(oldInput);
    }
  }

  // The member goes to the file typed as the target (the dialog's To field); the importers, and the module it left, import it
  // from there, and an import left with nothing to import goes.
  @Test
  void memberMovesAndImportsFollow() throws IOException {
    assertTrue(move("util.mjs", "square", dir.resolve("shapes.mjs").toString()));
    assertEquals("export function square(x) {\n    return x * x;\n}", text("shapes.mjs"));
    // the white space of the lines taken out stays (no formatter here)
    assertEquals("import {square} from \"./shapes\";\n\nexport function cube(x) { return x * square(x); }\n", text("util.mjs"));
    assertEquals("\nimport {square} from \"./shapes\";\nsquare(2);\n", text("app.mjs"));
  }

  // Rules: the dialog's default target is the source module itself, which is refused (nothing moves); a member that is not
  // exported but is used by what stays gets exported where it goes (the dialog's default visibility, escalate) and imported back.
  @Test
  void sameModuleIsRefusedAndAUsedMemberIsExported() throws IOException {
    assertTrue(move("calc.mjs", "helper()", null));
    assertEquals("function helper() { return 2; }\nexport function twice() { return helper() * 2; }\n", text("calc.mjs"));
    assertTrue(move("calc.mjs", "helper()", dir.resolve("extra.mjs").toString()));
    assertEquals("export function helper() {\n    return 2;\n}", text("extra.mjs"));
    assertEquals("import {helper} from \"./extra\";\n\nexport function twice() { return helper() * 2; }\n", text("calc.mjs"));
  }

  // Rules: what the moved member uses of the module it leaves is imported into the module it goes to.
  @Test
  void whatTheMovedMemberUsesIsImportedWhereItGoes() throws IOException {
    assertTrue(move("money.mjs", "fee", dir.resolve("fees.mjs").toString()));
    assertEquals("import {rate} from \"./money\";\nexport function fee(x) {\n    return x * rate();\n}", text("fees.mjs"));
    assertEquals("export function rate() { return 2; }\n\n", text("money.mjs"));
  }
}
