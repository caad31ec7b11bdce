package com.intellij.lang.javascript.highlighting;

import backend.start.EditorJobs;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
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

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rainbow colours "open" shows (the highlight visitor registered by the part), behind the licence check: the setup registers
 * the JavaScript file type JSFileTypeFactory names, then boots the host on a folder as the start does.
 */
class JSRainbowVisitorTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    // Expected offsets count from this text: g is at 4, the second line starts at 11, so parameter
    // a is at 22 and b at 25.
    Files.writeString(dir.resolve("a.js"), "var g = 1;\nfunction f(a, b) { var c = a; return c + b + g; }\n");
    project = Start.boot(dir);
  }

  // Declarations and the references that resolve to them share their name's colour; parameters, locals and globals keep their keys.
  @Test
  void everyOccurrenceOfANameTakesTheColourOfItsScope() {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.js").toString()));
    // A name keeps one rainbow index at its declaration and every reference (c is 0 at 34 and at
    // 48); the index alone does not tell kinds apart, since b and g both take 4.
    assertEquals(List.of("(4,5) JS.GLOBAL_VARIABLE rainbow 4 on 'g'", "(22,23) JS.PARAMETER rainbow 3 on 'a'",
                         "(25,26) JS.PARAMETER rainbow 4 on 'b'", "(34,35) JS.LOCAL_VARIABLE rainbow 0 on 'c'",
                         "(38,39) JS.PARAMETER rainbow 3 on 'a'", "(48,49) JS.LOCAL_VARIABLE rainbow 0 on 'c'",
                         "(52,53) JS.PARAMETER rainbow 4 on 'b'", "(56,57) JS.GLOBAL_VARIABLE rainbow 4 on 'g'"),
                 EditorJobs.highlightVisitors(file));
  }
}
