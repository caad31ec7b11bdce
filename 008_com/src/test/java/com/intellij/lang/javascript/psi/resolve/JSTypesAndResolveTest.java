package com.intellij.lang.javascript.psi.resolve;

import backend.start.GotoVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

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
 * Go to declaration and the types of expressions (the type/resolve part), behind the licence check: the setup
 * registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host
 * on a folder as the start does.
 */
class JSTypesAndResolveTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    write("lib.mjs", "export function increment(by) { return by + 1; }\nexport const zero = 0;\nexport default class Counter {}\n");
    write("main.mjs", "import { increment, zero as z } from './lib';\nimport Counter from './lib';\nincrement(z);\nnew Counter();\n");
    write("expr.mjs", "const Shop = class Shop { stock(n) {} };\nnew Shop().stock(3);\n");
    write("app.ts", "interface Shape { area(): number; }\nclass Circle implements Shape { r = 1; area() { return this.r; } }\n" +
                    "let c: Shape = new Circle();\nc.area();\nfunction local(a: number) { let b = a; return b; }\n");
    write("types.ts", """
      declare let cond: boolean;
      let k = 1;
      const q = 1;
      let u = cond ? 1 : "s";
      let o = {a: 1, b: "x"};
      class Circle { r = 1; area() { return this.r; } }
      let n = new Circle().area();
      function pick(b: boolean) { if (b) return "x"; return 2; }
      let h = pick(true);
      function id<T>(x: T): T { return x; }
      function wrap<T>(x: T): T[] { return [x]; }
      interface Box<T> { value: T; }
      declare let box: Box<number>;
      class Cell<T> { v: T; get(): T { return this.v; } }
      declare let cell: Cell<string>;
      let made = new Cell<boolean>();
      class A { x = 1; }
      class B { y = ""; }
      function byClass(v: A | B) { if (v instanceof A) { return v; } return v; }
      function byTypeof(x: string | number) { if (typeof x === "string") { return x.length; } return x; }
      function byTruth(s: string | null) { if (s) { return s; } return s; }
      type Shape = {kind: "c", r: number} | {kind: "s", side: number};
      function byTag(sh: Shape) { if (sh.kind === "c") { return sh; } return sh; }
      let num: number = 1;
      id(num);
      let str: string = "a";
      let numOrStr: number | string = 1;
      let rec: {n: number} = {n: 1};
      let wide: {n: number, m: string} = {n: 1, m: ""};
      let other: {m: string} = {m: ""};
      let both: {n: number} & {m?: string};
      let badM: {n: number, m: number};
      k;
      q;
      u;
      o;
      n;
      h;
      id(5);
      box.value;
      cell.get();
      made.v;
      declare let pair: [number, string?];
      const [head, ...tail] = pair;
      let none: [] = [];
      tail;
      """);
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Files.writeString(dir.resolve(name), text);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  /** Where Go To Declaration goes from the end of the first occurrence of the text: "kind file text-start". */
  private static List<String> gotoAt(String file, String text) {
    PsiFile psi = open(file);
    int offset = psi.getText().indexOf(text) + text.length() - 1;
    return GotoVerb.declarations(project, psi, offset).stream()
      .map(e -> e + " " + e.getContainingFile().getName() + " " + e.getText().split("\n")[0])
      .collect(Collectors.toList());
  }

  /** The type (as the IDE presents it) of the outermost expression ending with the first occurrence of the text. */
  private static String typeOf(String text) {
    PsiFile psi = open("types.ts");
    int end = psi.getText().indexOf(text) + text.length();
    PsiElement leaf = psi.findElementAt(end - 1);
    JSExpression expression = PsiTreeUtil.getParentOfType(leaf, JSExpression.class);
    while (expression.getParent() instanceof JSExpression && expression.getParent().getTextRange().getEndOffset() == end) {
      expression = (JSExpression)expression.getParent();
    }
    JSType type = JSResolveUtil.getExpressionJSType(expression);
    return type == null ? null : type.getTypeText(JSType.TypeTextFormat.PRESENTABLE);
  }

  /** The declared type of the variable of the name in types.ts. */
  private static JSType declared(String name) {
    for (JSVariable variable : PsiTreeUtil.findChildrenOfType(open("types.ts"), JSVariable.class)) {
      if (name.equals(variable.getName())) return variable.getJSType();
    }
    throw new AssertionError("no variable " + name);
  }

  private static boolean assignable(String to, String from) {
    return declared(to).isDirectlyAssignableType(declared(from), new ProcessingContext());
  }

  // go to declaration

  @Test
  void gotoGoesToLocalDeclarationsAndThroughImports() {
    // a name imported as it is exported: the declaration in the module; an alias: the alias in the import
    assertEquals(List.of("JSFunction lib.mjs export function increment(by) { return by + 1; }"), gotoAt("main.mjs", "\nincrement"));
    assertEquals(List.of("ES6ImportSpecifierAlias main.mjs z"), gotoAt("main.mjs", "increment(z"));
    // on the binding of a default import: the module's default export
    assertEquals(List.of("ES6Class lib.mjs export default class Counter {}"), gotoAt("main.mjs", "import Counter"));
    assertEquals(List.of("TypeScriptParameter app.ts a: number"), gotoAt("app.ts", "let b = a"));
    assertEquals(List.of("TypeScriptVariable app.ts b = a"), gotoAt("app.ts", "return b"));
    // a member through the declared type of the qualifier
    assertEquals(List.of("TypeScriptFunctionSignature app.ts area(): number"), gotoAt("app.ts", "c.area"));
    assertEquals(List.of("TypeScriptClass app.ts class Circle implements Shape { r = 1; area() { return this.r; } }"),
                 gotoAt("app.ts", "new Circle"));
    assertEquals(List.of("TypeScriptField app.ts r = 1"), gotoAt("app.ts", "this.r"));
    // a member through a new of a class expression
    assertEquals(List.of("JSFunction expr.mjs stock(n) {}"), gotoAt("expr.mjs", "().stock"));
  }

  // the local walk of a reference (resolve, completion): stopAtFile, stopAt and skipClasses bound what it gives
  @Test
  void localDeclarationsStopWhereAsked() {
    PsiFile app = open("app.ts");
    PsiElement b = app.findReferenceAt(app.getText().indexOf("return b") + 7).getElement();
    assertEquals(List.of("a", "b"), localNames(b, false, false, PsiTreeUtil.getParentOfType(b, com.intellij.lang.javascript.psi.JSFunction.class)));
    assertEquals(List.of("a", "b", "c", "local"), localNames(b, true, false, null));
    // the file's context (where a fragment stands) lies beyond the file
    app.putUserData(JSResolveUtil.contextKey, open("types.ts").findElementAt(0));
    try {
      assertTrue(localNames(b, false, false, null).contains("k"));
      assertEquals(List.of("Circle", "Shape", "a", "b", "c", "local"), localNames(b, false, true, null));
    }
    finally {
      app.putUserData(JSResolveUtil.contextKey, null);
    }
  }

  private static List<String> localNames(PsiElement reference, boolean skipClasses, boolean stopAtFile, PsiElement stopAt) {
    List<String> names = new java.util.ArrayList<>();
    com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl.doProcessLocalDeclarations(
      reference, null, (element, state) -> names.add(((com.intellij.psi.PsiNamedElement)element).getName()), skipClasses, stopAtFile, stopAt);
    return names.stream().sorted().collect(Collectors.toList());
  }

  // the type of an expression

  @Test
  void typeOfExpressions() {
    // a mutable variable has the widened type of its initializer, a const the literal type
    assertEquals("number", typeOf("\nk"));
    assertEquals("1", typeOf("\nq"));
    assertEquals("number | string", typeOf("\nu"));
    assertEquals("{a: number, b: string}", typeOf("\no"));
    // a return type inferred from the body
    assertEquals("number", typeOf("\nn"));
    assertEquals("string | number", typeOf("\nh"));
  }

  // rules

  @Test
  void assignability() {
    assertTrue(assignable("num", "k"));
    assertFalse(assignable("str", "num"));
    assertTrue(assignable("numOrStr", "str"));
    assertFalse(assignable("num", "numOrStr"));
    assertTrue(assignable("rec", "wide"));
    assertFalse(assignable("wide", "rec"));
    assertFalse(assignable("rec", "other"));
    // a weak member of an intersection still checks the type of its optional property
    assertFalse(assignable("both", "badM"));
  }

  @Test
  void unionsOfLiteralsAndRecords() {
    // the expression keeps its literal types; a variable it initializes widens them
    assertEquals("1 | \"s\"", typeOf("cond ? 1 : \"s\""));
    assertEquals("{a: number, b: string}", typeOf("o = {a: 1, b: \"x\"}"));
  }

  @Test
  void genericsAreSubstituted() {
    assertEquals("5", typeOf("id(5)"));
    assertEquals("number", typeOf("id(num)"));
    assertEquals("number", typeOf("box.value"));
    assertEquals("string", typeOf("cell.get()"));
    assertEquals("boolean", typeOf("made.v"));
  }

  @Test
  void guardsNarrow() {
    assertEquals("A", typeOf("(v instanceof A) { return v"));
    assertEquals("string", typeOf("typeof x === \"string\") { return x"));
    assertEquals("number", typeOf("return x.length; } return x"));
    assertEquals("string", typeOf("if (s) { return s"));
    assertEquals("{kind: \"c\", r: number}", typeOf("=== \"c\") { return sh"));
  }

  @Test
  void restOfTupleKeepsOptionalElements() {
    // pair is [number, string?], so the rest after head is [string?]: an empty tuple may be assigned to it
    PsiFile psi = open("types.ts");
    JSExpression tail = PsiTreeUtil.getParentOfType(psi.findElementAt(psi.getText().indexOf("\ntail") + 1), JSExpression.class);
    assertTrue(JSResolveUtil.getExpressionJSType(tail).isDirectlyAssignableType(declared("none"), new ProcessingContext()));
  }
}
