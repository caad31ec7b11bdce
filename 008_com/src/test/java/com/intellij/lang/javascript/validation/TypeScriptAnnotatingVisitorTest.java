package com.intellij.lang.javascript.validation;

import backend.start.Start;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The TypeScript annotating visitor as "open" runs it: the annotators registered for the file's language, on each
 * element; behind the licence check, the setup registers the file types JSFileTypeFactory names, then boots the host on a
 * folder as the start does.
 */
class TypeScriptAnnotatingVisitorTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("shapes.ts"),
                      "interface Shape {\n  area(): number;\n  name: string;\n}\n" +
                      "class Square implements Shape {\n  name = 'square';\n}\n" +
                      "abstract class Base {\n  abstract size(): number;\n  private abstract hidden(): void;\n" +
                      "  abstract done() { }\n}\n" +
                      "class Plain {\n  abstract run(): void;\n  public public go() { }\n  missing(): void;\n" +
                      "  get value(): number { return 1; }\n  private set value(v: number) { }\n}\n" +
                      "function f(a?: number, b: string, ...rest?: number[]) { }\n" +
                      "function g(...items: number) { }\n" +
                      "function isText(x: any, y: any): z is string { return true; }\n" +
                      "let t: [] = [];\n");
    Files.writeString(dir.resolve("modifiers.ts"),
                      "private class A { }\nstatic function f() { declare let x; }\nabstract interface I { readonly a: number; }\n" +
                      "class B {\n  static static s = 1;\n  constructor(private p: number, readonly q: number) { }\n" +
                      "  m(public z: number) { }\n  readonly r = 2;\n  async go() { }\n}\nasync function h() { }\n" +
                      "declare let y: number;\nreadonly let w = 1;\n");
    Files.writeString(dir.resolve("ctors.ts"),
                      "class A { constructor(n: number) { } }\n" +
                      "class B extends A { constructor() { let k = 1; } }\n" +
                      "class C extends A { size = 1; constructor() { let k = 1; super(k); } }\n" +
                      "class D extends A { constructor(private p: number) { super(p); } }\n" +
                      "class E extends A { constructor() { let k = 1; super(k); } }\n");
    Files.writeString(dir.resolve("predicates.ts"),
                      "function a(x: number): x is string { return true; }\n" +
                      "function b(...xs: any[]): xs is number[] { return true; }\n" +
                      "function d(x: any): this is string { return true; }\n" +
                      "let e: x is string;\n" +
                      "function f(x: string | number): x is string { return true; }\n");
    Files.writeString(dir.resolve("members.ts"),
                      "interface Bag { [key: boolean]: number; }\ninterface Map2 { [key: string]: number; }\n" +
                      "/// <reference path=\"nowhere.d.ts\" />\n" +
                      "class G { over(a: string): void; abstract over(a: number): void; over(a: any) { } }\n" +
                      "declare class D { x = 1; m() { } n(): void; }\nnamespace M { export = G; }\n");
    Files.writeString(dir.resolve("circle.ts"), "export class Circle { }\n");
    Files.writeString(dir.resolve("ambient.d.ts"), "declare module 'virtual-stats' { export const mean: number; }\n");
    Files.writeString(dir.resolve("imports.ts"),
                      "import { Circle } from './circle';\nimport { mean } from 'virtual-stats';\nimport { gone } from './missing';\n");
    project = Start.boot(dir);
  }

  private static List<String> marks(String name) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    List<Annotator> annotators = LanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage());
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        for (Annotator annotator : annotators) annotator.annotate(element, holder);
        super.visitElement(element);
      }
    });
    String text = file.getText();
    List<String> result = new ArrayList<>();
    for (Annotation annotation : holder) {
      if (annotation.getMessage() == null || annotation.toString().startsWith("INFO")) continue;
      result.add("'" + annotation.getTextRange().substring(text) + "' " + annotation.getMessage());
    }
    return result;
  }

  // The checks of a class against what it implements, of abstract members, of accessors and parameters, one mark each
  @Test
  void openMarksTheTypeScriptRules() {
    assertEquals(List.of("'Square' Method 'area' of interface 'Shape' is not implemented",
                         "'abstract' 'abstract' cannot be used with 'private'",
                         "'done' An abstract method cannot have a body",
                         "'abstract' An abstract member must be in an abstract class",
                         "'missing' Function implementation is missing",
                         "'value' A getter and a setter must have the same access",
                         "'value' A getter and a setter must have the same access",
                         "'b: string' A required parameter cannot follow an optional parameter",
                         "'...rest?: number[]' A rest parameter cannot be optional",
                         "'number' A rest parameter must be of an array type",
                         "'z' Cannot find parameter 'z'",
                         "'[]' A tuple type cannot be empty"),
                 marks("shapes.ts"));
  }

  // declare only at the top level, abstract on classes only, access modifiers on a constructor's parameters only; static and
  // readonly on fields, parameter properties, readonly signatures and async functions pass
  @Test
  void modifiersAreAllowedOnlyWhereTypeScriptTakesThem() {
    assertEquals(List.of("'declare' Modifier 'declare' can only be used at the top level",
                         "'abstract' Modifier 'abstract' cannot be used here",
                         "'public' Modifier 'public' cannot be used here"),
                 marks("modifiers.ts"));
  }

  // a derived class's constructor calls super; first, where the class initializes a field (not for parameter properties
  // initialized after a first super call, nor where nothing is initialized)
  @Test
  void derivedConstructorsCallSuperFirstWhereTheClassInitializesProperties() {
    assertEquals(List.of("'constructor' A constructor of a derived class must call the super constructor",
                         "'super(k)' The super call must be the first statement of a constructor of a class that initializes properties"),
                 marks("ctors.ts"));
  }

  // a predicate's type fits its parameter's, it names no rest parameter and stands only as a return type ("this is" too)
  @Test
  void typePredicatesNameAFittingParameterAsAReturnType() {
    assertEquals(List.of("'x is string' A type predicate's type must be assignable to its parameter's type 'number'",
                         "'xs' A type predicate cannot reference a rest parameter",
                         "'x is string' A type predicate is only allowed as the return type of a function or method"),
                 marks("predicates.ts"));
  }

  // index signature keys, reference paths naming no file, overloads mixing abstract and not, ambient classes (no initializers,
  // no bodies; a body-less method passes), export assignments in namespaces
  @Test
  void indexSignaturesReferencePathsOverloadsAndAmbientDeclarations() {
    assertEquals(List.of("'boolean' An index signature parameter type must be one of: string, number",
                         "'nowhere.d.ts' Cannot resolve file 'nowhere.d.ts'",
                         "'abstract' An abstract member must be in an abstract class",
                         "'abstract' Overload signatures must all be abstract or not abstract",
                         "'1' An initializer is not allowed in an ambient declaration",
                         "'m' An ambient declaration cannot have a body",
                         "'export = G;' An export assignment cannot be used in an internal module"),
                 marks("members.ts"));
  }

  // module names: the references of one place are checked together, as the host takes them: a module file named without its
  // extension and a declared module are no error (though their pattern references, and the declared module's file one, resolve
  // to nothing), a missing file is marked once
  @Test
  void moduleNamesAreMarkedWhereNoReferenceOfThePlaceResolves() {
    assertEquals(List.of("'missing' Cannot resolve file or directory 'missing'"), marks("imports.ts"));
  }
}
