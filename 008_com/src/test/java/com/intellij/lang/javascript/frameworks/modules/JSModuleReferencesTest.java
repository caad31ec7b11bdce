package com.intellij.lang.javascript.frameworks.modules;

import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.project.Project;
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
 * Module names in imports, exports and require calls and what they resolve to, behind the licence check: the setup
 * registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a
 * folder as the start does; the references are the ones the start's open prints (the literal's references).
 */
class JSModuleReferencesTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    write("src/lib.js", "export const a = 1;\n");
    write("src/util/index.js", "module.exports = {};\n");
    write("src/both.js", "export default 1;\n");
    write("src/both/index.js", "export default 2;\n");
    write("src/main.mjs", "import {a} from './lib';\nimport u from './util';\nconst pkg = require('pkg');\nimport b from './both';\n" +
                         "import s from 'scoped/deep/file';\nimport m from './missing';\nconst jd = require('my-doc-module');\n");
    write("src/doc.js", "/** @module my-doc-module */\nexport const d = 1;\n");
    write("node_modules/pkg/package.json", "{\"name\": \"pkg\", \"main\": \"dist/main.js\"}\n");
    write("node_modules/pkg/dist/main.js", "module.exports = 1;\n");
    write("node_modules/scoped/deep/file.js", "export default 1;\n");
    write("ts/b.ts", "export const b = 1;\n");
    write("ts/old.js", "export const o = 1;\n");
    write("ts/a.ts", "import {b} from './b';\nimport {o} from './old.js';\nimport t from 'typed';\nimport css from './style.css';\n");
    write("ts/style.css", "a {}\n");
    write("ts/decl.d.ts", "declare module '*.css' { const c: string; export default c; }\ndeclare module 'ext-lib' { export const v: number; }\n");
    write("ts/ext.ts", "import {v} from 'ext-lib';\n");
    write("ts/node_modules/@types/typed/index.d.ts", "declare const t: number; export default t;\n");
    write("ts/node_modules/split/package.json", "{\"main\": \"lib/index.js\", \"types\": \"lib/index\"}\n");
    write("ts/node_modules/split/lib/index.js", "exports.s = 1;\n");
    write("ts/node_modules/split/lib/index.d.ts", "export declare const s: number;\n");
    write("ts/split.ts", "import {s} from 'split';\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  /** What the module name (the literal's text) resolves to, through the literal's references that resolve: a path below the folder, or "-". */
  private static List<String> targets(String file, String moduleName) {
    PsiFile psi = open(file);
    List<String> result = new ArrayList<>();
    for (JSLiteralExpression literal : PsiTreeUtil.findChildrenOfType(psi, JSLiteralExpression.class)) {
      if (!literal.getText().equals("'" + moduleName + "'")) continue;
      PsiReference[] references = literal.getReferences();
      // each contributor gives its references (file paths, JSDoc module names, declared modules); those that resolve count
      for (PsiReference reference : references) {
        PsiElement target = reference.resolve();
        if (target != null) result.add(reference.getRangeInElement().substring(literal.getText()) + "=" + describe(target));
      }
      if (result.isEmpty()) result.add(moduleName + "=-");
    }
    return result;
  }

  private static String describe(PsiElement target) {
    if (target == null) return "-";
    PsiFileSystemItem item = target instanceof PsiFileSystemItem ? (PsiFileSystemItem)target : target.getContainingFile();
    return dir.relativize(Path.of(item.getVirtualFile().getPath())).toString().replace('\\', '/') + (item == target ? "" : "#" + target);
  }

  @Test
  void importAndRequirePathsResolveInOpen() {
    assertEquals(List.of(".=src", "lib=src/lib.js"), targets("src/main.mjs", "./lib"));
    assertEquals(List.of(".=src", "util=src/util/index.js"), targets("src/main.mjs", "./util"));
    assertEquals(List.of("pkg=node_modules/pkg/dist/main.js"), targets("src/main.mjs", "pkg"));
  }

  // A package's "types" without its extension names the declarations beside the main script, not the script.
  @Test
  void aPackageResolvesToTheDeclarationsItsTypesName() {
    assertEquals(List.of("split=ts/node_modules/split/lib/index.d.ts"), targets("ts/split.ts", "split"));
  }

  // TypeScript module names that are no paths resolve to the modules declaration files declare, by name or by pattern.
  @Test
  void declaredExternalAndPatternModulesResolve() {
    assertEquals(List.of("ext-lib=ts/decl.d.ts#TypeScriptModule"), targets("ts/ext.ts", "ext-lib"));
    // the file itself, and the "*.css" module declared for such files
    assertEquals(List.of(".=ts", "style.css=ts/style.css", "./style.css=ts/decl.d.ts#TypeScriptModule"), targets("ts/a.ts", "./style.css"));
  }
}
