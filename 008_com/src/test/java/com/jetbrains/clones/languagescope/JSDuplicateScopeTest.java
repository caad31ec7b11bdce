package com.jetbrains.clones.languagescope;

import backend.start.Start;
import com.intellij.lang.javascript.ActionScriptFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.clones.core.DuplicateDetector;
import com.jetbrains.clones.structures.TextFragment;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JavaScript, TypeScript and ActionScript scopes of the duplicate detector, as the start joins them ("locate duplicates").
 * The part's file types come from JSFileTypeFactory, whose constructor runs the licence check: the test starts behind it and
 * registers the file types itself.
 */
class JSDuplicateScopeTest {
  @BeforeAll
  static void fileTypes() {
    // All three dialects are registered so .js, .ts and .as files each get their file type and
    // scope.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ActionScriptFileType.INSTANCE);
  }

  /** Each group the detector finds in the folder: its scope's language, then "file (text)" of each fragment. */
  private static List<List<String>> duplicatesIn(Path folder) {
    // Boots a new project on each folder.
    Project opened = Start.boot(folder);
    List<PsiFile> files = ProjectFileIndex.getInstance(opened).getContentFiles().stream()
      .map(f -> PsiManager.getInstance(opened).findFile(f)).sorted(java.util.Comparator.comparing(PsiFile::getName)).toList();
    List<List<String>> groups = new ArrayList<>();
    for (DuplicateDetector.Duplicate duplicate : new DuplicateDetector(opened).findDuplicates(files)) {
      // A group is the scope's language, then the main fragment, then its duplicates.
      List<String> group = new ArrayList<>(List.of(duplicate.getScope().getLanguageName()));
      List<TextFragment> fragments = new ArrayList<>(List.of(duplicate.getClone().getMain()));
      fragments.addAll(duplicate.getClone().getDuplicates());
      for (TextFragment f : fragments) {
        String text = PsiManager.getInstance(opened).findFile(f.getFile()).getText();
        // Each fragment reads as "file (text)", the text cut from the file by the fragment's
        // range.
        group.add(f.getFile().getName() + " (" + f.getRange().substring(text) + ")");
      }
      groups.add(group);
    }
    return groups;
  }

  /**
   * a is the local variable, b the called function; the six statements are enough to count as a
   * duplicate.
   */
  private static String body(String a, String b) {
    return "  var " + a + " = 0;\n  for (var i = 0; i < 10; i++) { " + a + " = " + a + " + i * 2; }\n  if (" + a + " > 5) { " + b + "(" + a + "); }\n" +
           "  " + b + "(" + a + " - 1, " + a + " + 1);\n  " + b + "(" + a + " * 3);\n  return " + a + " + 7;\n";
  }

  @Test
  void locatesAFunctionBodyThatTwoFilesShareUpToLocalNames(@TempDir Path dir) throws IOException {
    // local names differ (anonymized), the called function's name is the same
    Files.writeString(dir.resolve("one.js"), "function f() {\n" + body("total", "log") + "}\n");
    Files.writeString(dir.resolve("two.js"), "function g() {\n" + body("sum", "log") + "}\n");
    Files.writeString(dir.resolve("three.js"), "function h() {\n" + body("sum", "show") + "}\n");
    // A lone TypeScript line, to show it forms no group.
    Files.writeString(dir.resolve("one.ts"), "let x: number = 1;\n");
    List<List<String>> groups = duplicatesIn(dir);
    assertEquals(1, groups.size(), groups.toString());
    assertEquals("JavaScript", groups.get(0).get(0));
    // three.js calls another function: not a duplicate
    assertEquals(List.of("one.js", "two.js"), groups.get(0).subList(1, groups.get(0).size()).stream().map(s -> s.substring(0, s.indexOf(' '))).toList());
    assertTrue(groups.get(0).get(1).contains("for (var i = 0; i < 10; i++)"), groups.toString());
  }

  @Test
  void typeScriptFilesGoThroughTheirOwnScopeAndSmallRepeatsAreNoDuplicates(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("a.ts"), "function f(n: number) {\n" + body("total", "log") + "}\n");
    Files.writeString(dir.resolve("b.ts"), "function g(n: number) {\n" + body("sum", "log") + "}\n");
    // A one-statement repeat is too small to be a duplicate.
    Files.writeString(dir.resolve("c.js"), "log(1);\nlog(1);\n");
    List<List<String>> groups = duplicatesIn(dir);
    assertEquals(1, groups.size(), groups.toString());
    assertEquals("TypeScript", groups.get(0).get(0));
  }
}
