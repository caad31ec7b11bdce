package com.intellij.lang.typescript.inspection;

import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The registered tsconfig.json inspection (the config's file type is not behind the licence check): options that need another. */
class TypeScriptConfigInspectionTest {
  @TempDir
  Path dir;

  private List<ProblemDescriptor> problems(Project project, String folder, String text) throws Exception {
    Files.createDirectories(dir.resolve(folder));
    Files.writeString(dir.resolve(folder).resolve("tsconfig.json"), text);
    PsiFile file = PsiManager.getInstance(project).findFile(
      LocalFileSystem.getInstance().findFileByPath(dir.resolve(folder).resolve("tsconfig.json").toString()));
    LocalInspectionEP ep = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(e -> InspectionEngine.getShortName(e).equals("TypeScriptConfig")).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, ep);
  }

  @Test
  void optionsWithoutWhatTheyNeedAreMarkedAndFixed() throws Exception {
    Project project = Start.boot(dir);
    List<ProblemDescriptor> found = problems(project, "a", "{\"compilerOptions\": {\"checkJs\": true, \"paths\": {\"x\": [\"y\"]}}}");
    assertEquals(List.of("\"checkJs\": checkJs takes effect only with allowJs", "\"paths\": paths needs baseUrl"),
                 found.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
    // the fix puts the missing option before the one marked
    assertEquals("Add 'allowJs'", found.get(0).getFixes()[0].getName());
    WriteCommandAction.runWriteCommandAction(project, () -> found.get(0).getFixes()[0].applyFix(project, found.get(0)));
    assertTrue(found.get(0).getPsiElement().getContainingFile().getText().startsWith("{\"compilerOptions\": {\"allowJs\":true,\"checkJs\": true"));
    // with the options they need there, nothing
    assertEquals(List.of(), problems(project, "b", "{\"compilerOptions\": {\"checkJs\": true, \"allowJs\": false, \"baseUrl\": \".\", " +
                                                   "\"paths\": {\"x\": [\"y\"]}}}"));
  }
}
