package com.intellij.lang.javascript.inspections;

import backend.start.Start;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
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

import static com.intellij.lang.javascript.inspections.JSInspectionTests.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The explicit member type check and its fixes, the forEach and implement-in-derived-types intentions, behind the licence
 * check: the setup registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the
 * host on a folder as the start does; inspections and intentions are taken from their registries as open and fix take them.
 */
class JSMemberTypesAndConversionsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    Files.writeString(dir.resolve("types.ts"), "function size() { return 1; }\nfunction typed(): number { return 2; }\n");
    Files.writeString(dir.resolve("each.mjs"), "items.forEach(function (item) {\n  log(item);\n});\nitems.map(x => x);\n");
    Files.writeString(dir.resolve("shapes.ts"), "abstract class Shape {\n  abstract area(): number;\n  size() { return 1; }\n}\n" +
                                                "class Square extends Shape {\n}\n");
    Files.writeString(dir.resolve("parens.mjs"), "let a = (b + c) * d;\nlet e = (f);\n");
    Files.writeString(dir.resolve("spaced.js"), "var e =(f);\n");
    Files.writeString(dir.resolve("lead.mjs"), "({a: 1}).a;\n(function () { return 1; })();\n");
    Files.writeString(dir.resolve("imports.mjs"), "import {sum, max} from './lib.mjs';\nimport unused from './lib.mjs';\n" +
                                                  "import './setup.mjs';\nsum(1, 2);\n");
    Files.writeString(dir.resolve("arrow.mjs"), "const twice = x => x * 2;\nconst self = () => this;\n");
    Files.writeString(dir.resolve("anonymous.mjs"), "const half = function (x) { return x / 2; };\nhalf(4);\n");
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  @Test
  void aMissingReturnTypeIsWrittenByTheFix() {
    PsiFile file = open("types.ts");
    List<ProblemDescriptor> found = problems(file, "TypescriptExplicitMemberType");
    List<String> texts = found.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
    ProblemDescriptor missing = found.stream().filter(p -> p.getPsiElement().getText().equals("size")).findFirst().orElseThrow(() -> new AssertionError(texts));
    LocalQuickFix fix = missing.getFixes()[0];
    assertEquals("Specify type explicitly", fix.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, missing));
    assertTrue(file.getText().startsWith("function size(): number { return 1; }\n"), file.getText());
  }

  @Test
  void forEachWithAFunctionBecomesForOf() {
    PsiFile file = open("each.mjs");
    assertFalse(applyIntention(project, file, file.getText().indexOf("map"), ES6ConvertForEachToForOfIntention.class));
    assertTrue(applyIntention(project, file, file.getText().indexOf("forEach"), ES6ConvertForEachToForOfIntention.class));
    assertTrue(file.getText().startsWith("for (const item of items) {\n  log(item);\n}\n"), file.getText());
  }

  @Test
  void anAbstractMethodIsImplementedInTheDerivedClass() {
    PsiFile file = open("shapes.ts");
    // not on a method the derived class already has
    assertFalse(applyIntention(project, file, file.getText().indexOf("size"),
                               com.intellij.lang.typescript.intentions.TypeScriptImplementInDerivedTypesIntention.class));
    assertTrue(applyIntention(project, file, file.getText().indexOf("area"),
                              com.intellij.lang.typescript.intentions.TypeScriptImplementInDerivedTypesIntention.class));
    assertTrue(file.getText().matches("(?s).*class Square extends Shape \\{\\s*area\\(\\)(: number)? \\{.*"), file.getText());
  }

  @Test
  void onlyParenthesesThatChangeNothingAreRemoved() {
    PsiFile file = open("parens.mjs");
    List<ProblemDescriptor> found = problems(file, "JSRemoveUnnecessaryParentheses");
    assertEquals(List.of("(f)"), found.stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));
    LocalQuickFix fix = found.get(0).getFixes()[0];
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, found.get(0)));
    assertEquals("let a = (b + c) * d;\nlet e = f;\n", file.getText());
    // in a plain file the changed code is formatted
    PsiFile spaced = open("spaced.js");
    ProblemDescriptor problem = problems(spaced, "JSRemoveUnnecessaryParentheses").get(0);
    WriteCommandAction.runWriteCommandAction(project, () -> problem.getFixes()[0].applyFix(project, problem));
    assertEquals("var e = f;\n", spaced.getText());
  }

  // not the pair that keeps a statement from starting with an object literal or a function expression
  @Test
  void parenthesesThatKeepAStatementFromStartingWithABraceOrFunctionStay() {
    assertEquals(List.of(), problems(open("lead.mjs"), "JSRemoveUnnecessaryParentheses").stream().map(p -> p.getPsiElement().getText())
      .collect(Collectors.toList()));
  }

  @Test
  void unusedImportsAreMarkedAndRemoved() {
    PsiFile file = open("imports.mjs");
    // the unused specifier of a used import, the whole unused import; not the import run for its effects
    List<ProblemDescriptor> found = problems(file, "ES6UnusedImports");
    assertEquals(List.of("max: Unused import max", "import unused from './lib.mjs';: Unused import unused from './lib.mjs';"),
                 found.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
    LocalQuickFix fix = found.get(0).getFixes()[0];
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, found.get(0)));
    assertTrue(file.getText().startsWith("import {sum} from './lib.mjs';\n"), file.getText());
  }

  @Test
  void anArrowBecomesAnAnonymousFunction() {
    PsiFile file = open("arrow.mjs");
    // not an arrow that uses "this", which a function would bind otherwise
    assertFalse(applyIntention(project, file, file.getText().lastIndexOf("=>"), com.intellij.lang.javascript.intentions.JSArrowFunctionToAnonymousIntention.class));
    assertTrue(applyIntention(project, file, file.getText().indexOf("=>"), com.intellij.lang.javascript.intentions.JSArrowFunctionToAnonymousIntention.class));
    assertTrue(file.getText().matches("(?s)const twice = function ?\\(x\\) ?\\{\\s*return x \\* 2;?\\s*\\};\n.*"), file.getText());
  }

  @Test
  void anAnonymousFunctionBecomesANamedOne() {
    PsiFile file = open("anonymous.mjs");
    // in a test the new function is named "foo" where a user would be asked for a name
    System.setProperty("idea.is.unit.test", "true");
    try {
      assertTrue(applyIntention(project, file, file.getText().indexOf("function"), com.intellij.lang.javascript.intentions.JSAnonymousToNamedFunctionIntention.class));
    }
    finally {
      System.clearProperty("idea.is.unit.test");
    }
    assertTrue(file.getText().matches("(?s)const half = foo;\nfunction foo\\(x\\) ?\\{\\s*return x / 2;?\\s*}\\s*half\\(4\\);\n"), file.getText());
    // the variable's value is the new function, and the call still goes to the variable
    assertEquals("function foo", file.findReferenceAt(file.getText().indexOf("foo;")).resolve().getText().substring(0, 12));
    assertEquals("half = foo", file.findReferenceAt(file.getText().indexOf("half(4)")).resolve().getText());
  }
}
