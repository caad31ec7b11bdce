package com.intellij.lang.typescript.resolve;

import backend.start.Start;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript references resolve through TypeScript's resolver (the dialect's registered handlers factory) and its module
 * references, behind the licence check: the setup registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing).
 */
class TypeScriptReferenceResolveTest {
  /**
   * Not static: each test gets a fresh folder and boots its own project on it.
   */
  @TempDir
  Path dir;

  @Test
  void primitiveTypeNamesResolveAndUserTypesResolveToTheirDeclarations() throws Exception {
    PsiFile file = boot("a.ts", "interface Shape { n: number; }\nlet x: string;\nlet b: boolean | undefined;\nlet s: Shape;\nlet m: Missing;\n");

    // A primitive type name resolves to its own reference, hence assertSame on the same element.
    assertSame(ref(file, "string"), ref(file, "string").resolve());
    assertSame(ref(file, "boolean"), ref(file, "boolean").resolve());
    assertSame(ref(file, "undefined"), ref(file, "undefined").resolve());
    PsiElement shape = ref(file, "Shape;").resolve();
    assertNotNull(shape);
    assertTrue(shape.getText().startsWith("interface Shape"), shape.getText());
    // An undeclared type name resolves to null.
    assertNull(ref(file, "Missing").resolve());
  }

  // An import without the extension ('./geo') names the TypeScript module beside it, an ES6 module: members reached through the
  // imported class resolve in that file.
  @Test
  void anImportWithoutTheExtensionNamesTheModuleFile() throws Exception {
    PsiFile main = boot("geo.ts", "export class Circle { area(): number { return 1; } }\n",
                        "main.ts", "import { Circle } from './geo';\nnew Circle().area();\n");
    assertEquals("area(): number { return 1; }", ref(main, "area").resolve().getText());
  }

  // Type parameters of a class and a function, a constructor's parameter property through "this", an enum member through its enum.
  @Test
  void typeParametersParameterPropertiesAndEnumMembersResolve() throws Exception {
    PsiFile file = boot("a.ts", "class Stack<E> { items: E[] = []; }\nfunction identity<T>(x: T): T { return x; }\n" +
                                "class Circle { constructor(public radius: number) {} area() { return this.radius; } }\n" +
                                "enum Level { Low, High }\nlet level = Level.High;\n");
    // "E[]" picks the use in the field's type, not the declaration "<E>".
    assertEquals("E", ref(file, "E[]").resolve().getText());
    // "T)" is the first match: the parameter's type, not the type parameter.
    assertEquals("T", ref(file, "T)").resolve().getText());
    assertEquals("public radius: number", ref(file, "radius;").resolve().getText());
    assertEquals("High", ref(file, "High;").resolve().getText());
  }

  // With npm's typescript as the project's TypeScript service folder, the library files the project's files see are a library of
  // the project that the indexes take in: an array's members and the globals of the ES5 and DOM library files resolve there.
  @Test
  void theLibraryFilesOfTheServiceFolderResolve() throws Exception {
    // Needs npm on the PATH and access to the registry; node_modules and npm.log end up in the
    // project folder.
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "typescript@5").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    // Only checks that npm ended within 300 seconds; its exit code is not checked.
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.createDirectories(dir.resolve(".idea"));
    // Written before the boot: the project's TypeScript settings pick the service folder as the
    // TypeScript version.
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"TypeScriptCompiler\"><option name=\"useService\" " +
                                                     "value=\"true\" /><option name=\"versionType\" value=\"SERVICE_DIRECTORY\" /></component></project>");
    // the service folder the service stored when it last started
    PropertiesComponent.getInstance().setValue(TypeScriptServiceDirectoryWatcher.TS_EXTERNAL_DIRECTORY_PATH, dir.resolve("node_modules/typescript/lib").toString());
    // The property is application-wide, so the finally below resets it even when an assertion
    // fails.
    try {
      PsiFile file = boot("a.ts", "class Stack<E> { items: E[] = []; push(x: E) { this.items.push(x); } }\nconsole.log(Math.max(1, 2));\n");
      assertEquals("lib.es5.d.ts", ref(file, "push(x);").resolve().getContainingFile().getName());
      assertEquals("lib.es5.d.ts", ref(file, "max").resolve().getContainingFile().getName());
      assertEquals("lib.dom.d.ts", ref(file, "log").resolve().getContainingFile().getName());
    }
    finally {
      PropertiesComponent.getInstance().setValue(TypeScriptServiceDirectoryWatcher.TS_EXTERNAL_DIRECTORY_PATH, null);
    }
  }

  /** Writes the files (name, text, ...) into the folder, boots the host on it and gives the last file. */
  private PsiFile boot(String... namesAndTexts) throws Exception {
    // Registered on every call, since each test boots its own project.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    // Arguments come in pairs: even index a file name, the next its text; an odd count throws.
    for (int i = 0; i < namesAndTexts.length; i += 2) Files.writeString(dir.resolve(namesAndTexts[i]), namesAndTexts[i + 1]);
    Project project = Start.boot(dir);
    // namesAndTexts[length - 2] is the name of the last pair.
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(namesAndTexts[namesAndTexts.length - 2]).toString()));
  }

  /**
   * First occurrence of text; null if the leaf there is not inside a reference expression.
   */
  private static JSReferenceExpression ref(PsiFile file, String text) {
    return PsiTreeUtil.getParentOfType(file.findElementAt(file.getText().indexOf(text)), JSReferenceExpression.class);
  }
}
