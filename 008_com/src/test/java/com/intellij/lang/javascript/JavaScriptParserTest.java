package com.intellij.lang.javascript;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.testFramework.LightVirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The parsers' rules on each dialect's constructs, through the part's parser definition. */
class JavaScriptParserTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    project = Start.boot(dir);
  }

  /** The tree of the code in the dialect: each element (with a token's text), one a line, indented by depth. */
  private static String tree(JSLanguageDialect dialect, String code) {
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code." + dialect.getFileExtension(), dialect, code));
    StringBuilder text = new StringBuilder();
    List<String> errors = new ArrayList<>();
    append(file, "", text, errors);
    assertEquals(List.of(), errors, text.toString());
    return text.toString();
  }

  private static List<String> errors(JSLanguageDialect dialect, String code) {
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code." + dialect.getFileExtension(), dialect, code));
    List<String> errors = new ArrayList<>();
    append(file, "", new StringBuilder(), errors);
    return errors;
  }

  private static void append(PsiElement element, String indent, StringBuilder text, List<String> errors) {
    if (element instanceof PsiErrorElement) errors.add(((PsiErrorElement)element).getErrorDescription());
    text.append(indent).append(element);
    if (element.getNode() instanceof LeafElement) text.append(" '").append(element.getText()).append("'");
    text.append('\n');
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) append(child, indent + " ", text, errors);
  }

  private static void assertContains(String tree, String... parts) {
    for (String part : parts) assertTrue(tree.contains(part), part + " in\n" + tree);
  }

  @Test
  void plainJavaScriptRegexpsDivisionsAndSemicolons() {
    String tree = tree(JavaScriptSupportLoader.JAVASCRIPT_1_5, "var r = a / b / c; var s = (/x+/g).test(r)\nx = 1\n++y");
    assertContains(tree, "(REGEXP_LITERAL) '/x+/g'", "(DIV) '/'", "JSPrefixExpression");
    // "return" before a line break ends the statement
    assertContains(tree(JavaScriptSupportLoader.JAVASCRIPT_1_5, "function f() { return\n1 }"), "JSReturnStatement\n");
    assertEquals(List.of(", or ) expected", ") expected"), errors(JavaScriptSupportLoader.JAVASCRIPT_1_5, "f(a b)").subList(0, 2));
    // "let" is a keyword only from JavaScript 1.7 on
    assertContains(tree(JavaScriptSupportLoader.JAVASCRIPT_1_5, "let = 1"), "PsiElement(IDENTIFIER) 'let'");
  }

  @Test
  void ecmaScript6Constructs() {
    String tree = tree(JavaScriptSupportLoader.ECMA_SCRIPT_6,
                       "import a, { b as c } from 'm';\nexport default class A extends B { static s = 1; #p; get x() { return this.#p } *gen() { yield* g } }\n" +
                       "const { d, e: [f, ...g] = [] } = o, h = async (x, { y }) => `t${x + y}`;\nexport * from './n';\nfor (const k of list) k?.[0]?.(k ?? 2);");
    assertContains(tree, "ES6ImportDeclaration", "ES6ImportSpecifierAlias", "ES6FromClause", "ES6Class", "JSAttributeList",
                   "ES6Field", "JSDestructuringObject", "JSDestructuringArray", "JSFunctionExpression", "JSStringTemplateExpression",
                   "ES6ExportDeclaration", "JSForInStatement", "JSYieldExpression");
    assertContains(tree(JavaScriptSupportLoader.ECMA_SCRIPT_6, "x = a ** b ** c >>> 2 >= 1"), "(GTGTGT) '>>>'", "(GE) '>='");
  }

  @Test
  void typeScriptConstructs() {
    String tree = tree(JavaScriptSupportLoader.TYPESCRIPT,
                       "@dec() export abstract class Box<T extends object = {}> implements I<T> {\n  private readonly v?: T;\n" +
                       "  [key: string]: any;\n  constructor(public n: number) { super(); }\n  abstract get(): T | null;\n}\n" +
                       "type M<T> = { readonly [K in keyof T]-?: T[K] extends Function ? never : K };\n" +
                       "declare module 'lib' { export function f(a?: string, ...r: number[]): a is string; }\n" +
                       "const n = f<number>(x as any)! < y;\nlet t: [string, number?] = <any>u;\nenum E { A = 1 << 2, B }\nimport fs = require('fs');");
    assertContains(tree, "TypeScriptClass", "ES6Decorator", "TypeScriptTypeParameterList", "TypeScriptField", "TypeScriptIndexSignature",
                   "TypeScriptParameter", "TypeScriptMappedType", "TypeScriptConditionalType", "TypeScriptIndexedAccessType",
                   "TypeScriptModule", "TypeScriptTypePredicate", "TypeScriptTypeArgumentList", "TypeScriptTupleType",
                   "TypeScriptEnum", "TypeScriptImportStatement", "PsiElement(LT) '<'");
    // an "extends" on the next line is not a conditional type
    assertEquals(List.of(), errors(JavaScriptSupportLoader.TYPESCRIPT, "type A = B\ninterface I extends J {}"));
    assertFalse(tree(JavaScriptSupportLoader.TYPESCRIPT, "type A = B\ninterface I extends J {}").contains("ConditionalType"));
  }

  // a code fragment with a forced context is parsed as that code, not as a file's statements
  @Test
  void codeFragmentsParseAsTheirForcedContext() {
    String type = fragment(com.intellij.lang.javascript.parsing.JavaScriptParserBase.ForceContext.Type, "string | number");
    assertTrue(type.startsWith("JSFile:fragment.ts\n TypeScriptUnionOrIntersectionType\n"), type);
    String members = fragment(com.intellij.lang.javascript.parsing.JavaScriptParserBase.ForceContext.TypeMembers, "x: number; m(): void;");
    assertContains(members, "TypeScriptField", "TypeScriptFunction");
  }

  private static String fragment(com.intellij.lang.javascript.parsing.JavaScriptParserBase.ForceContext context, String code) {
    PsiFile file = com.intellij.lang.javascript.psi.JSElementFactory.createExpressionCodeFragment(
      project, code, null, JavaScriptSupportLoader.TYPESCRIPT, null, com.intellij.lang.javascript.psi.JSElementFactory.TopLevelCompletion.YES, context);
    StringBuilder text = new StringBuilder();
    List<String> errors = new ArrayList<>();
    append(file, "", text, errors);
    assertEquals(List.of(), errors, text.toString());
    return text.toString();
  }

  @Test
  void jsxElements() {
    String tree = tree(JavaScriptSupportLoader.JSX_HARMONY,
                       "const v = <List items={xs} {...rest} title=\"a &amp; b\">\n  {xs.map(x => <li key={x}>{x}</li>)}\n  <>frag</>\n</List>;\nconst lt = a < b;");
    assertContains(tree, "JSX_XML_LITERAL_EXPRESSION", "JSXmlAttribute", "JSEmbeddedExpression", "JSSpreadExpression",
                   "XmlText", "XmlToken:XML_ATTRIBUTE_VALUE_TOKEN 'a &amp; b'", "PsiElement(LT) '<'");
    assertEquals(List.of("End tag expected"), errors(JavaScriptSupportLoader.JSX_HARMONY, "<a><b></b>"));
  }

  @Test
  void flowTypes() {
    String tree = tree(JavaScriptSupportLoader.FLOW_JS,
                       "type P = {| x: ?number, y: Array<string> |};\nopaque type Id: string = string;\ndeclare function f(p: P): mixed;\n" +
                       "function g(a: number = 1): P { return { x: a, y: [] }; }\nconst e = <div/>;");
    assertContains(tree, "TypeScriptTypeAlias", "(LBRACE_OR) '{|'", "TypeScriptFlowNullableType", "TypeScriptFunctionSignature",
                   "(MIXED_KEYWORD)", "JSX_XML_LITERAL_EXPRESSION");
  }

  @Test
  void flowExportOfTypesByName() {
    assertContains(tree(JavaScriptSupportLoader.FLOW_JS, "type User = { name: string };\nexport type { User };"),
                   "ES6ExportDeclaration", "(TYPE_KEYWORD) 'type'", "ES6ExportSpecifier");
  }

  @Test
  void docCommentTags() {
    String tree = tree(JavaScriptSupportLoader.ECMA_SCRIPT_6, "/**\n * Sums.\n * @param {Array<{a: number}>} xs the numbers\n" +
                                                              " * @typedef {Object} Point\n * @see other\n */\nfunction add(xs) {}");
    // the function takes its doc comment; the type's nested braces stay in the type
    assertContains(tree, " JSFunction\n  JSDocCommentImpl(DOC_COMMENT)\n", "JSDocTagValue\n     PsiElement(DOC_COMMENT_DATA) 'xs'",
                   "JSDocTagNamepath\n     PsiElement(DOC_COMMENT_DATA) 'Point'", "JSDocTagValue\n     PsiElement(DOC_COMMENT_DATA) 'other'");
    assertEquals(3, tree.split("JSDocTag\n", -1).length - 1, tree);
    assertEquals(List.of("} expected"), errors(JavaScriptSupportLoader.ECMA_SCRIPT_6, "/** @param {T x */ f();"));
  }

  @Test
  void actionScriptIncludeDirective() {
    assertContains(tree(JavaScriptSupportLoader.ECMA_SCRIPT_L4, "include 'a.as';\nvar include2 = 1;"), "JSIncludeDirective", "JSVarStatement");
    assertEquals(List.of("String literal expected"), errors(JavaScriptSupportLoader.ECMA_SCRIPT_L4, "include a;"));
    // elsewhere "include" is a name
    assertFalse(tree(JavaScriptSupportLoader.ECMA_SCRIPT_6, "include('a.js');").contains("JSIncludeDirective"));
  }

  @Test
  void nashornExpressions() {
    String tree = tree(JavaScriptSupportLoader.NASHORN_JS, "var doc = <<EOF\nline one\nEOF;\nrun(1) { a: 2 };");
    assertContains(tree, "(HEREDOC_BOUND) '<<EOF'", "(HEREDOC_BODY)", "(HEREDOC_BOUND) 'EOF'", "JSObjectLiteralExpression");
    // the object literal after the call's arguments is in the same argument list
    assertEquals(1, tree.split("JSArgumentList", -1).length - 1, tree);
    assertEquals(List.of("Closing here-document identifier expected"), errors(JavaScriptSupportLoader.NASHORN_JS, "x = <<END\nno end"));
  }
}
