package com.intellij.lang.javascript.navigation;

import backend.start.Start;
import com.intellij.ide.actions.GotoClassAction;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Navigate | Class over TypeScript (the registered JavaScriptClassContributor) as the start's "action GotoClass"
 * looks names up, behind the licence check: the setup registers the TypeScript file type JSFileTypeFactory names (its constructor, the
 * check, stays refusing), then boots the host on a folder as the start does.
 */
class JSGotoClassTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    // The file type must be registered before the boot, which indexes the folder.
    JSTestFileTypes.register(TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("model.ts"), "class UserService {}\ninterface UserRepository {}\nfunction userCount() {}\n");
    project = Start.boot(dir);
  }

  // The classes and interfaces whose name starts with what was typed (case ignored), by name; functions are no classes.
  @Test
  void classesAreFoundByTheStartOfTheirName() {
    // Entries read "name file:offset", sorted by name. UserService starts at offset 6. The first
    // line "class UserService {}\n" is 21 characters long, so UserRepository starts at 21 + 10 =
    // 31. userCount is a function and is left out.
    assertEquals(java.util.List.of("UserRepository model.ts:31", "UserService model.ts:6"), GotoClassAction.find(project, "user"));
  }
}
