package com.intellij.lang.javascript.buildTools.webpack;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * webpack's configuration in module names, behind the licence check (the setup registers the file types JSFileTypeFactory
 * names): the project's webpack.config.js is read by this machine's node, its aliases and module folders resolve the names of
 * imports as the references the start's open prints.
 */
class WebPackReferenceContributorTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE);
    write("webpack.config.js", "const path = require('path');\n" +
                               "module.exports = (env, argv) => ({\n" +
                               "  resolve: {\n" +
                               "    alias: {'@': path.resolve(__dirname, 'src'), 'shared$': path.resolve(__dirname, 'lib/shared.js')},\n" +
                               "    modules: [path.resolve(__dirname, 'lib'), 'node_modules']\n" +
                               "  },\n" +
                               "  output: {path: path.resolve(__dirname, 'dist'), filename: 'js/[name].js'}\n" +
                               "});\n");
    write("src/components/button.js", "export default 1;\n");
    write("lib/shared.js", "export const s = 1;\n");
    write("lib/helper.js", "export const h = 1;\n");
    write("dist/js/main.js", "console.log(1);\n");
    write("dist/index.html", "<html></html>\n");
    write("src/style.css", "@import '~shared';\n@import 'shared';\n");
    write("src/main.mjs", "import b from '@/components/button';\nimport {s} from 'shared';\nimport {h} from 'helper';\n");
    project = Start.boot(dir);
    // the project's Node.js: node on the PATH (another test's choice may linger in the application's settings)
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  /** What the module name resolves to through the literal's references: each resolving range with its target below the folder. */
  private static List<String> targets(String moduleName) {
    PsiFile psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("src/main.mjs").toString()));
    List<String> result = new ArrayList<>();
    for (JSLiteralExpression literal : PsiTreeUtil.findChildrenOfType(psi, JSLiteralExpression.class)) {
      if (!literal.getText().equals("'" + moduleName + "'")) continue;
      for (PsiReference reference : literal.getReferences()) {
        PsiElement target = reference.resolve();
        if (target instanceof PsiFileSystemItem) {
          String path = dir.relativize(Path.of(((PsiFileSystemItem)target).getVirtualFile().getPath())).toString().replace('\\', '/');
          result.add(reference.getRangeInElement().substring(literal.getText()) + "=" + path);
        }
      }
    }
    return result;
  }

  // The configuration found and read; an alias, an exact alias and a module folder resolve.
  @Test
  void aliasesAndModuleFoldersOfTheConfigurationResolve() {
    WebPackConfig config = WebPackConfigManager.Companion.instance(project).config();
    assertEquals(dir.resolve("dist").toString(), config.getOutput().getPath());
    assertTrue(targets("@/components/button").containsAll(List.of("@=src", "components=src/components", "button=src/components/button.js")),
               targets("@/components/button").toString());
    assertEquals(List.of("shared=lib/shared.js"), targets("shared"));
    assertTrue(targets("helper").contains("helper=lib/helper.js"), targets("helper").toString());
  }

  // A CSS import's "~" name resolves through the configuration (CssWebpackReferenceContributor); a name
  // without "~" gets none of its references.
  @Test
  void aCssImportWithTildeResolvesThroughTheConfiguration() {
    PsiFile css = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("src/style.css").toString()));
    List<String> result = new ArrayList<>();
    for (com.intellij.psi.css.CssString string : PsiTreeUtil.findChildrenOfType(css, com.intellij.psi.css.CssString.class)) {
      for (PsiReference reference : string.getReferences()) {
        PsiElement target = reference.resolve();
        if (target instanceof PsiFileSystemItem) {
          result.add(string.getText() + ":" + reference.getRangeInElement().substring(string.getText()) + "=" +
                     dir.relativize(Path.of(((PsiFileSystemItem)target).getVirtualFile().getPath())).toString().replace('\\', '/'));
        }
      }
    }
    assertTrue(result.contains("'~shared':shared=lib/shared.js"), result.toString());
    assertFalse(result.stream().anyMatch(r -> r.startsWith("'shared'")), result.toString());
  }

  // webpack's output folder for the built scripts ("js" of output.filename under output.path) is left out of the project.
  @Test
  void theOutputOfTheConfigurationIsExcluded() {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    assertFalse(index.isInContent(LocalFileSystem.getInstance().findFileByPath(dir.resolve("dist/js/main.js").toString())));
    assertTrue(index.isInContent(LocalFileSystem.getInstance().findFileByPath(dir.resolve("dist/index.html").toString())));
  }
}
