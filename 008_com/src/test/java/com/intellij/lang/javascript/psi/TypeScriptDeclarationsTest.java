package com.intellij.lang.javascript.psi;

import backend.start.GotoVerb;
import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConditionalTypeImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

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
 * TypeScript's functions, function expressions, methods of object literals, variables, conditional types and assignments,
 * as their element types make them, behind the licence check: the setup registers the TypeScript file type that
 * JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class TypeScriptDeclarationsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    // Each declaration below is used by an assertion: the overload chain of over, the function
    // expression double, the infer type, total and its assignment, the object method twice, the
    // unresolved nowhere, and the import alias of a nested namespace.
    Files.writeString(dir.resolve("x.ts"), """
      function over(a: string): string;
      function over(a: number): number;
      function over(a: any): any { return a; }
      const double = function (n: number) { return n * 2; };
      type ElementOf<T> = T extends (infer U)[] ? U : never;
      let total: number = 0;
      total = over(1) + double(2);
      const obj = { twice<T>(v: T): T[] { return [v, v]; } };
      nowhere(total);
      namespace Outer { export namespace Inner { export const v = 1; } }
      import Alias = Outer.Inner;
      """);
    project = Start.boot(dir);
  }

  private static PsiFile open() {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("x.ts").toString()));
  }

  /** The innermost element of the class at the first occurrence of the text. */
  private static <T extends PsiElement> T at(String text, Class<T> aClass) {
    PsiFile file = open();
    // With strict false the leaf itself may be the answer. The text must occur in the file.
    return PsiTreeUtil.getParentOfType(file.findElementAt(file.getText().indexOf(text)), aClass, false);
  }

  /** Where Go To Declaration goes from the start of the first occurrence of the text: "element text-start". */
  private static List<String> gotoAt(String text) {
    PsiFile file = open();
    return GotoVerb.declarations(project, file, file.getText().indexOf(text)).stream()
      .map(e -> e + " " + e.getText().split("\n")[0]).collect(Collectors.toList());
  }

  private static List<String> problems(String shortName) {
    PsiFile file = open();
    LocalInspectionEP ep = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(e -> InspectionEngine.getShortName(e).equals(shortName)).findFirst().orElseThrow();
    // Each problem reads "element text: description template".
    return InspectionEngine.inspect(file, ep).stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
  }

  // the job: the tree is made of the TypeScript classes, names resolve through them, the inspections run on them

  @Test
  void treeResolveAndInspections() {
    // "over(a: any)" occurs only in the third declaration, the one with a body.
    assertEquals("TypeScriptFunction", at("over(a: any)", TypeScriptFunction.class).toString());
    assertEquals("TypeScriptFunctionExpression", at("function (n", JSFunction.class).toString());
    assertEquals("TypeScriptFunctionProperty", at("twice", JSFunction.class).toString());
    assertEquals("TypeScriptVariable", at("total: number", JSVariable.class).toString());
    assertEquals("JSAssignmentExpression", at("total = over", JSAssignmentExpression.class).toString());
    TypeScriptConditionalTypeImpl conditional = at("T extends (infer", TypeScriptConditionalTypeImpl.class);
    assertEquals(List.of("U"), conditional.getInferTypes().stream().map(TypeScriptInferType::getVariableName).collect(Collectors.toList()));
    assertEquals("(infer U)[]", conditional.getTestType().getText());

    assertEquals(List.of("TypeScriptVariable total: number = 0"), gotoAt("total = over"));
    assertEquals(List.of("TypeScriptVariable double = function (n: number) { return n * 2; }"), gotoAt("double(2)"));
    // the entity name of an import: its last part through its qualifier
    assertEquals("TypeScriptEntityName", at("Inner;", PsiElement.class).getParent().toString());
    assertEquals(List.of("TypeScriptModule export namespace Inner { export const v = 1; }"), gotoAt("Inner;"));

    // Every inspection registered for TypeScript must run on this file without throwing; the short
    // name identifies the one that failed.
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(open().getLanguage())) {
      assertDoesNotThrow(() -> InspectionEngine.inspect(open(), ep), InspectionEngine.getShortName(ep));
    }
    assertEquals(List.of("nowhere: Unresolved function or method nowhere()"), problems("JSUnresolvedFunction"));
    // the overloaded call fits "over(a: number)"; the implementation's "any" takes every argument
    assertEquals(List.of(), problems("JSCheckFunctionSignatures"));
  }

  // rules

  @Test
  void overloadChains() {
    PsiFile file = open();
    List<TypeScriptFunction> overs = PsiTreeUtil.findChildrenOfType(file, TypeScriptFunction.class).stream()
      .filter(f -> "over".equals(f.getName())).collect(Collectors.toList());
    // The two bodiless signatures are overload declarations, and only the one with a body is the
    // implementation.
    assertEquals(List.of(true, true, false), overs.stream().map(TypeScriptFunction::isOverloadDeclaration).collect(Collectors.toList()));
    assertEquals(List.of(false, false, true), overs.stream().map(TypeScriptFunction::isOverloadImplementation).collect(Collectors.toList()));
    // the implementation has both signatures before it; the first signature is followed by the second
    assertEquals(2, overs.get(2).getOverloadDeclarations().size());
    assertSame(overs.get(1), overs.get(0).getNextOverloadOrImplementation());
    // The implementation ends the chain.
    assertNull(overs.get(2).getNextOverloadOrImplementation());
  }
}
