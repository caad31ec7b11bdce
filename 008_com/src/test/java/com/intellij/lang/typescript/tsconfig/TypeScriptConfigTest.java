package com.intellij.lang.typescript.tsconfig;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * tsconfig.json through the service the descriptor registers, behind the licence check: the setup registers the file types
 * JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class TypeScriptConfigTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    write("configs/base.json", "{\"compilerOptions\": {\"strict\": true, \"baseUrl\": \"../src\", \"paths\": {\"@app/*\": [\"app/*\"]}},\n" +
                               " \"include\": [\"../src/**/*\"]}\n");
    write("tsconfig.json", "{\"extends\": \"./configs/base\", \"compilerOptions\": {\"strictNullChecks\": false, \"module\": \"commonjs\"}}\n");
    write("src/app/util.ts", "export const helperUtil = 1;\n");
    write("src/main.ts", "export {};\nhelperU\n");
    write("src/use.ts", "import {helperUtil} from '@app/util';\nhelperUtil;\nimport {x} from '@';\n");
    write("src/pick.ts", "import {x} from '@';\n");
    write("other/outside.ts", "export const o = 1;\n");
    write("cycle/tsconfig.json", "{\"extends\": \"./second.json\", \"compilerOptions\": {\"target\": \"es2017\"}}\n");
    write("cycle/second.json", "{\"extends\": \"./tsconfig.json\", \"compilerOptions\": {\"target\": \"es3\", \"allowJs\": true}, \"files\": [\"a.ts\"]}\n");
    write("cycle/a.ts", "export const a = 1;\n");
    write("node_modules/typed/package.json", "{\"main\": \"lib/index.js\", \"types\": \"types\"}\n");
    write("node_modules/typed/lib/index.js", "exports.t = 1;\n");
    write("node_modules/typed/types/index.d.ts", "export declare const t: number;\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static VirtualFile vFile(String name) {
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
  }

  private static PsiFile file(String name) {
    return PsiManager.getInstance(project).findFile(vFile(name));
  }

  // The config of a file (found among the project's tsconfig files, read with "extends") and its paths used by the
  // import that the import fixes and the completion of an exported name add.
  @Test
  void theFilesConfigIsFoundAndItsPathsNameTheImport() throws Exception {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file("src/main.ts"));
    assertNotNull(config);
    assertEquals(vFile("tsconfig.json"), config.getConfigFile());
    assertEquals(vFile("src"), config.getBaseUrl());
    assertNull(TypeScriptConfigUtil.getConfigForFile(project, vFile("other/outside.ts")), "no config includes it");

    PsiFile main = file("src/main.ts");
    JSVariable helper = PsiTreeUtil.findChildOfType(file("src/app/util.ts"), JSVariable.class);
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(main, JSReferenceExpression.class);
    SwingUtilities.invokeAndWait(() -> ES6CreateImportUtil.insertImport(reference, helper, "helperUtil"));
    assertTrue(main.getText().contains("import {helperUtil} from \"@app/util\";"), main.getText());
  }

  // The "paths" of the file's config (read through "extends") map an import: the imported name resolves in the mapped file,
  // completion in an import's string offers the mapping; the "extends" value refers to the file it names.
  @Test
  void pathsResolveAndCompleteImportsAndExtendsRefersToItsFile() {
    PsiFile use = file("src/use.ts");
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(use.findElementAt(use.getText().indexOf("helperUtil;")), JSReferenceExpression.class);
    assertEquals(file("src/app/util.ts"), reference.resolve().getContainingFile());
    List<LookupElement> items = CompletionServiceImpl.complete(use, use.getText().indexOf("'@'") + 2);
    assertTrue(items.stream().anyMatch(item -> item.getLookupString().equals("@app/")), items.toString());
    PsiFile config = file("tsconfig.json");
    PsiReference[] references = config.findElementAt(config.getText().indexOf("./configs")).getParent().getReferences();
    assertEquals(file("configs/base.json"), references[references.length - 1].resolve());
  }

  // A package's "types" naming a folder stands for that folder's index declarations.
  @Test
  void aPackagesTypesFolderResolvesToItsIndex() {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file("src/main.ts"));
    assertEquals(vFile("node_modules/typed/types/index.d.ts"), config.getImportResolver().resolveFileModule("typed", vFile("src/main.ts")));
  }

  // Choosing the mapping replaces the prefix the list took ("@"), not only the identifier characters before it.
  @Test
  void choosingAPathsMappingReplacesTheTypedPrefix() {
    PsiFile pick = file("src/pick.ts");
    int at = pick.getText().indexOf("'@'") + 2;
    CompletionServiceImpl.choose(pick, at, CompletionServiceImpl.complete(pick, at).stream()
      .filter(item -> item.getLookupString().equals("@app/")).findFirst().orElseThrow());
    assertEquals("import {x} from '@app/';\n", PsiDocumentManager.getInstance(project).getDocument(pick).getText());
  }

  // The merging of "extends": the file's options win, "strict" of the extended file still turns on what the file leaves
  // unset, the extended file's "include" stays relative to its own folder.
  @Test
  void extendedOptionsMergeUnderTheFilesOwn() {
    TypeScriptConfig config = TypeScriptConfigService.Provider.parseConfigFile(project, vFile("tsconfig.json"));
    assertFalse(config.strictNullChecks(), "the file's own option");
    assertTrue(config.noImplicitAny(), "strict of the extended file");
    assertEquals(TypeScriptConfig.ModuleResolution.NODE, config.getEffectiveResolution(), "commonjs modules resolve as node");
    assertEquals(List.of(vFile("src").getPath() + "/**/*"), List.copyOf(config.getIncludePatterns()));
    assertTrue(config.isIncludedFile(vFile("src/app/util.ts"), false));
    assertFalse(config.isIncludedFile(vFile("other/outside.ts"), false));
  }

  // A cycle of "extends" ends where it comes back: the second file is read once, without what it extends again.
  @Test
  void aCycleOfExtendsIsReadOnce() {
    TypeScriptConfig config = TypeScriptConfigService.Provider.parseConfigFile(project, vFile("cycle/tsconfig.json"));
    assertEquals(TypeScriptConfig.LanguageTarget.NON_STANDARD_PRIORITY, config.getLanguageTarget().priority, "es2017 of the file");
    assertTrue(config.allowJs(), "from the extended file");
    assertEquals(List.of(vFile("cycle/a.ts")), List.copyOf(config.getFileList()));
    assertEquals(List.of(vFile("cycle/a.ts")), List.copyOf(TypeScriptConfigService.Provider.get(project).getIncludedFiles(vFile("cycle/a.ts"))));
  }
}
