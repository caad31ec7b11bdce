package com.intellij.lang.typescript.library;

import backend.start.DocVerb;
import backend.start.GotoVerb;
import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The bundled TypeScript package (npm's typescript, put beside the service starter at build) with the default settings, in a
 * folder with no tsconfig.json and no npm typescript: its library files serve JavaScript and TypeScript files, and the TypeScript
 * service (embedded version) runs on it. Behind the licence check: the setup registers the file types JSFileTypeFactory names
 * (its constructor, the check, stays refusing), then boots the host on the folder as the start does.
 */
class TypeScriptBundledLibraryTest {
  @TempDir
  Path dir;
  Project project;

  private PsiFile boot(String name, String text) throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    Files.writeString(dir.resolve(name), text);
    project = Start.boot(dir);
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  /** The names open's checks of unresolved names report, and where open's references take Math (its file and declaration). */
  private static List<String> unresolvedAndMath(PsiFile file) {
    List<String> found = new ArrayList<>();
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(file.getLanguage())) {
      if (!InspectionEngine.getShortName(ep).startsWith("JSUnresolved")) continue;
      for (ProblemDescriptor problem : InspectionEngine.inspect(file, ep)) found.add(problem.getPsiElement().getText());
    }
    PsiElement math = file.findReferenceAt(file.getText().indexOf("Math")).resolve();
    found.add(math.getContainingFile().getName() + " " + math.getText());
    return found;
  }

  // The standard globals and members resolve (console to lib.dom.d.ts, the rest to lib.es5.d.ts; Math to its variable, which
  // lib.es5.d.ts declares beside its interface); the wrong names are still reported.
  @Test
  void standardGlobalsResolveInJavaScript() throws Exception {
    PsiFile file = boot("a.js", "var items = [1, 2]; items.push(3); console.log(\"n\", items.length, \"abc\".toUpperCase(), Math.max(1, 2)); nosuch.call();\n");
    assertEquals(List.of("nosuch", "call", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
  }

  // An array literal's members are Array's (lib.es5.d.ts), and a wrong one is reported, as a string literal's is.
  @Test
  void arrayLiteralMembersResolveInTheLibrary() throws Exception {
    PsiFile file = boot("l.js", "var n = [1, 2].length; var m = [1, 2].foo; Math.max(1, 2);\n");
    assertEquals(List.of("foo", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
    assertEquals("lib.es5.d.ts", file.findReferenceAt(file.getText().indexOf("length")).resolve().getContainingFile().getName());
  }

  @Test
  void standardGlobalsResolveInTypeScript() throws Exception {
    PsiFile file = boot("a.ts", "const xs: number[] = []; xs.push(1); console.log(Math.max(xs.length, 2)); nosuch.call();\n");
    assertEquals(List.of("nosuch", "call", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
  }

  // An interface has the members of those it extends (of the file, Array<number>), a class extending Error (an
  // ErrorConstructor value) those of the Error its constructor makes; a wrong name is still reported.
  @Test
  void inheritedMembersResolve() throws Exception {
    PsiFile file = boot("inh.ts", "interface Walker { walk(): void; }\ninterface Runner extends Walker { run(): void; }\n" +
                                  "let r: Runner = null; r.walk(); r.fly();\ninterface Bag extends Array<number> {}\n" +
                                  "let h: Bag = null; h.push(h.pop().toFixed().length);\nclass Oops extends Error { code = 1; }\n" +
                                  "new Oops(\"x\").message; Math.max(1, 2);\n");
    assertEquals(List.of("fly", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
    assertEquals("walk(): void", file.findReferenceAt(file.getText().lastIndexOf("walk")).resolve().getText());
  }

  // A "new" of a library constructor value (Date, Error, RegExp: a DateConstructor ...) has the type its construct
  // signature returns, in TypeScript and JavaScript; a wrong member is still reported.
  @Test
  void newOfALibraryConstructorValueIsItsInstance() throws Exception {
    String text = "let d = new Date(); d.getTime(); d.nosuch(); new Error(\"x\").message; new RegExp(\"a\").test(\"b\"); Math.max(1, 2);\n";
    assertEquals(List.of("nosuch", "lib.es5.d.ts Math: Math"), unresolvedAndMath(boot("nd.ts", text)));
    assertEquals(List.of("nosuch", "lib.es5.d.ts Math: Math"), unresolvedAndMath(boot("nd.mjs", text)));
  }

  // With ES6's library, a new of Promise and what Promise.resolve returns are Promises (then and catch resolve).
  @Test
  void promiseMembersResolve() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"JavaScriptSettings\">" +
                                                     "<option name=\"languageLevel\" value=\"ES6\" /></component></project>");
    PsiFile file = boot("p.mjs", "new Promise((ok) => ok(1)).then((x) => x); Promise.resolve(2).then((y) => y).catch(() => 0); Math.max(1, 2);\n");
    assertEquals(List.of("lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
  }

  // The instance a new makes has the members of every library file's declaration of its interface.
  @Test
  void newHasMembersOfEveryLibraryDeclaration() throws Exception {
    Files.writeString(dir.resolve("tsconfig.json"), "{ \"compilerOptions\": { \"target\": \"es2022\" } }");
    PsiFile file = boot("cause.ts", "const err = new Error(\"x\", { cause: 1 }); err.cause; Math.max(1, 2);\n");
    assertEquals(List.of("lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
    assertEquals("lib.es2022.error.d.ts", file.findReferenceAt(file.getText().indexOf("cause;")).resolve().getContainingFile().getName());
  }

  // A class's fields are what its methods (and arrow functions in them) assign to their own this, not what a
  // plain function nested in a method or the constructor assigns to its this (reported there and on the instance).
  @Test
  void thisOfANestedFunctionAddsNoField() throws Exception {
    PsiFile file = boot("mill.mjs", "class Mill {\n  constructor() { this.own = 1; function helper() { this.phantom = 2; } }\n" +
                                   "  grind() { [1].forEach(function () { this.spectre = 2; });\n" +
                                   "    [1].forEach(() => { this.kept = 3; }); }\n}\n" +
                                   "let m = new Mill(); m.own; m.kept; m.spectre; m.phantom; Math.max(1, 2);\n");
    assertEquals(List.of("phantom", "spectre", "spectre", "phantom", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
  }

  // A function's members are those of the library's Function (bind, call, apply); a wrong one is still reported.
  @Test
  void aFunctionHasTheMembersOfFunction() throws Exception {
    String text = "function add(a, b) { return a + b; }\nadd.bind(null, 1); add.call(null, 2, 3); add.apply(null, [4, 5]); add.nosuch(); Math.max(1, 2);\n";
    PsiFile file = boot("fn.mjs", text);
    assertEquals(List.of("nosuch", "lib.es5.d.ts Math: Math"), unresolvedAndMath(file));
    assertEquals("lib.es5.d.ts", file.findReferenceAt(text.indexOf("apply")).resolve().getContainingFile().getName());
    assertEquals(List.of("nosuch", "lib.es5.d.ts Math: Math"), unresolvedAndMath(boot("fn.ts", text)));
  }

  // In a type, a name the library declares as interface (Date: twice in lib.es5.d.ts, once in lib.scripthost.d.ts)
  // and as value is the interface alone: goto goes to its first declaration, doc has it.
  @Test
  void anInterfaceAndValueNameInATypeIsTheInterface() throws Exception {
    PsiFile file = boot("t.ts", "let d: Date = new Date();\n");
    assertEquals(List.of("lib.es5.d.ts /** Enables basic storage and retrieval of dates and times. */"),
                 GotoVerb.declarations(project, file, 8).stream().map(e -> e.getContainingFile().getName() + " " + e.getText().split("\n")[0]).toList());
    assertTrue(DocVerb.run(project, dir.resolve("t.ts"), 8));
  }

  // The service turned on with its default (embedded) version runs on the bundled package: doc shows the service's quick info.
  @Test
  void theEmbeddedServiceRunsOnTheBundledPackage() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"TypeScriptCompiler\">" +
                                                     "<option name=\"useService\" value=\"true\" /></component></project>");
    PsiFile file = boot("a.ts", "let total = 7 as const;\n");
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(DocVerb.run(project, dir.resolve("a.ts"), file.getText().indexOf("total")));
    }
    finally {
      System.setOut(out);
      TypeScriptCompilerService.getAll(project).forEach(service -> service.terminateStartedProcess(false));
    }
    assertTrue(printed.toString(StandardCharsets.UTF_8).lines().anyMatch("Quick info: let total: 7"::equals), printed.toString(StandardCharsets.UTF_8));
  }
}
