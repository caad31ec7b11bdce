package com.intellij.lang.javascript.frameworks.react;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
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
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Completion of React components as JSX tag names (ReactComponentCompletionContributor, registered for JavaScript), as the start's
 * complete verb runs it. Behind the licence check: the setup registers the file types JSFileTypeFactory names, then boots the host.
 */
class ReactComponentCompletionTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, JSXHarmonyFileType.INSTANCE);
    // a module read with require() as well as exporting: ES6 exports of CommonJS modules are offered for import
    Files.writeString(dir.resolve("lib.jsx"), "const React = require('react');\nexport function FancyPanel(props) { return null; }\n" +
                                              "export const fancyHelper = 1;\n");
    Files.writeString(dir.resolve("app.jsx"), "const tags = [<Fa/>, <fa/>];\n");
    project = Start.boot(dir);
  }

  private static List<String> complete(String marker) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("app.jsx").toString()));
    int at = file.getText().indexOf(marker) + marker.length();
    return CompletionServiceImpl.complete(file, at).stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  // The components other modules export, from the index of exported members; no lower-case names, no
  // completion after a lower-case prefix.
  @Test
  void exportedComponentsAsTagNames() {
    List<String> items = complete("<Fa");
    assertTrue(items.contains("FancyPanel"), items.toString());
    assertFalse(items.contains("fancyHelper"), items.toString());
    assertFalse(complete("<fa").contains("FancyPanel"), "a lower-case prefix names an HTML tag");
  }
}
