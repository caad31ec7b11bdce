package com.intellij.lang.javascript.editing;

import backend.start.EditorJobs;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The parameter name hints "open" shows (the provider registered for the file's language), behind the licence check: the setup
 * registers the TypeScript file type JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on
 * a folder as the start does.
 */
class JSParameterHintsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("calls.ts"),
                      "function resize(width: number, height: number, label: string) {}\n" +
                      "function put(key: string, value: number) {}\n" +
                      "let w = 1;\n" +
                      "resize(w, 2 * w, 'box');\n" +
                      "put('a', 1);\n");
    project = Start.boot(dir);
  }

  // Literal and compound arguments get their parameter's name, a plain variable none; put(key, value) is on the black list.
  @Test
  void literalAndCompoundArgumentsGetTheirParameterNames() {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("calls.ts").toString()));
    String text = file.getText();
    int call = text.indexOf("resize(w");
    assertEquals(List.of(text.indexOf("2 *", call) + " height:", text.indexOf("'box'") + " label:"),
                 EditorJobs.parameterHints(file.getLanguage(), file));
  }
}
