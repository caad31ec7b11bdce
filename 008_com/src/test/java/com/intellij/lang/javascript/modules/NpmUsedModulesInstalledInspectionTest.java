package com.intellij.lang.javascript.modules;

import backend.start.Start;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The npm-module inspection and its install fixes behind the licence check (the setup registers the file types JSFileTypeFactory
 * names): imports of packages not installed are marked, and the install fix runs this machine's npm, which takes the package from
 * the local tarball package.json names (no network).
 */
class NpmUsedModulesInstalledInspectionTest {
  @TempDir
  static Path dir;
  @TempDir
  static Path vendor;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE);
    Files.writeString(vendor.resolve("package.json"), "{\"name\": \"mylib\", \"version\": \"1.0.0\", \"main\": \"index.js\"}\n");
    Files.writeString(vendor.resolve("index.js"), "module.exports = 1;\n");
    Process pack = new ProcessBuilder("npm", "pack", "--silent").directory(vendor.toFile()).redirectErrorStream(true).start();
    assertEquals(0, pack.waitFor(), new String(pack.getInputStream().readAllBytes()));
    Path tarball = vendor.resolve("mylib-1.0.0.tgz");
    Files.writeString(dir.resolve("package.json"),
                      "{\"name\": \"app\", \"version\": \"1.0.0\", \"dependencies\": {\"mylib\": \"file:" + tarball.toString().replace('\\', '/') + "\"}}\n");
    Files.writeString(dir.resolve("main.mjs"), "import m from 'mylib';\nimport o from 'other';\nimport p from 'path';\n");
    project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
  }

  private static List<ProblemDescriptor> problems() {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("main.mjs").toString()));
    LocalInspectionEP ep = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(e -> InspectionEngine.getShortName(e).equals("NpmUsedModulesInstalledInspection")).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, ep);
  }

  private static List<String> fixNames(ProblemDescriptor problem) {
    return Arrays.stream(problem.getFixes()).map(LocalQuickFix::getName).collect(Collectors.toList());
  }

  // A package listed but not installed, one neither listed nor installed (a core module is neither);
  // the install fix installs the listed one from its tarball, and its mark goes.
  @Test
  void aPackageNotInstalledIsMarkedAndTheFixInstallsIt() {
    List<ProblemDescriptor> found = problems();
    assertEquals(List.of("'mylib': Module is not installed", "'other': Module is not installed"),
                 found.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
    assertEquals(List.of("Install 'mylib'", "npm install"), fixNames(found.get(0)));
    assertEquals(List.of("Install 'other' and add to dependencies", "Install 'other' and add to devDependencies", "Install 'other'",
                         "npm install"), fixNames(found.get(1)));
    LocalQuickFix install = found.get(0).getFixes()[0];
    install.applyFix(project, found.get(0));
    assertTrue(Files.isRegularFile(dir.resolve("node_modules/mylib/index.js")));
    // mylib resolves now: only the hint about its missing typings is left for it
    assertEquals(List.of("'mylib': Install TypeScript definitions for better type information", "'other': Module is not installed"),
                 problems().stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
  }
}
