package com.intellij.lang.javascript;

import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSIncludeDirectiveImpl;
import com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.lexer.Lexer;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JavaScript part's jobs, run behind the licence check: the setup registers the file types that
 * JSFileTypeFactory.createFileTypes names (its constructor, the check, stays refusing), then the host
 * opens the project as the start does.
 */
class JavaScriptPartTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE, ES6FileType.INSTANCE,
                             FlowJSFileType.INSTANCE, JSXHarmonyFileType.INSTANCE, ActionScriptFileType.INSTANCE);
    write("lib.js", "var counter = 0;\nfunction increment(by) { counter += by; return counter; }\n");
    write("app.ts", "namespace shapes {\n  export interface Shape { area(): number; }\n  export class Circle implements Shape {\n" +
                    "    constructor(private r: number) {}\n    area(): number { return Math.PI * this.r ** 2; }\n  }\n}\n" +
                    "type Pair<T> = [T, T];\nenum Color { Red, Green = 2 }\n");
    write("module.mjs", "import { increment } from './lib';\nexport const step = (n) => increment(n);\nexport default class Counter {}\n");
    write("view.jsx", "const title = 'Hi';\nexport const View = () => <div className=\"v\" id={title}>{title} &amp; more<br/></div>;\n");
    write("card.tsx", "export const Card = <T,>(p: {value: T}) => <span>{String(p.value)}</span>;\n");
    write("decl.js.flow", "// @flow\ntype Point = {| x: number, y: ?number |};\ndeclare function dist(a: Point): number;\nopaque type Id = string;\n");
    write("modern/.idea/misc.xml", "<project version=\"4\"><component name=\"JavaScriptSettings\">" +
                                   "<option name=\"languageLevel\" value=\"ES6\" /></component></project>");
    write("modern/gen.js", "function* ids() { let i = 0; while (true) yield i++; }\nconst [a, ...rest] = [1, 2, 3];\n");
    write("modern/widget.jsx", "export const W = <b/>;\n");
    write("broken.ts", "let x: number = ;\nfoo(1, 2;\n");
    write("page.html", "<html><body>\n<a href=\"javascript:go(1, 'x')\">go</a> <A HREF='javascript:alert('>bad</A>\n" +
                       "<form action=\"javascript:send()\"><input type=text name=q></form> <a href=\"/plain\">plain</a>\n" +
                       "<a onclick=\"javascript:no()\">x</a> <a href=\"\">e</a></body></html>\n");
    write("tags.xml", "<page xmlns:jsp=\"http://java.sun.com/JSP/Page\" xmlns:o=\"urn:other\">\n" +
                      "<jsp:attribute name=\"onclick\">toggle(this); return false;</jsp:attribute>\n" +
                      "<jsp:attribute name=\"title\">not code</jsp:attribute> <o:attribute name=\"onload\">not JSP</o:attribute>\n" +
                      "<A HREF=\"javascript:upper()\">case</A></page>\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  /** The file's tree: each element as the start prints it, one a line, indented by depth. */
  private static String tree(PsiElement element) {
    StringBuilder text = new StringBuilder();
    appendTree(element, "", text);
    return text.toString();
  }

  private static void appendTree(PsiElement element, String indent, StringBuilder text) {
    text.append(indent).append(element).append('\n');
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) appendTree(child, indent + "  ", text);
  }

  private static List<String> errors(PsiElement element) {
    List<String> result = new ArrayList<>();
    element.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement e) {
        if (e instanceof PsiErrorElement) result.add(((PsiErrorElement)e).getErrorDescription());
        super.visitElement(e);
      }
    });
    return result;
  }

  /** A piece of code of the language, parsed as the file of a light file would be. */
  private static PsiFile parse(JSLanguageDialect language, String text) {
    LightVirtualFile file = new LightVirtualFile("snippet." + language.getFileExtension(), language, text);
    return PsiManager.getInstance(project).findFile(file);
  }

  // Each kind of file is parsed into its tree, with its syntax errors.
  @Test
  void filesOfEachDialectParseIntoTheirTrees() {
    PsiFile ts = open("app.ts");
    assertTrue(ts instanceof JSFile);
    assertSame(JavaScriptSupportLoader.TYPESCRIPT, ts.getLanguage());
    String tsTree = tree(ts);
    assertTrue(tsTree.contains("TypeScriptModule"), tsTree);
    assertTrue(tsTree.contains("TypeScriptInterface"), tsTree);
    assertTrue(tsTree.contains("TypeScriptEnum"), tsTree);
    assertTrue(tsTree.contains("TypeScriptTupleType"), tsTree);
    assertEquals(List.of(), errors(ts));
    for (String name : List.of("lib.js", "module.mjs", "view.jsx", "card.tsx", "decl.js.flow", "modern/gen.js")) {
      assertEquals(List.of(), errors(open(name)), name + ":\n" + tree(open(name)));
    }
    assertTrue(tree(open("view.jsx")).contains("JSXXmlLiteralExpression"));
    List<String> broken = errors(open("broken.ts"));
    assertEquals(List.of("Expression expected", ", or ) expected", ") expected"), broken);
  }

  // The highlighter of the file's dialect colours its tokens.
  @Test
  void highlighterOfTheDialectColoursTokens() {
    VirtualFile file = open("app.ts").getVirtualFile();
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(JavaScriptSupportLoader.TYPESCRIPT, project, file);
    Lexer lexer = highlighter.getHighlightingLexer();
    List<String> keys = new ArrayList<>();
    for (lexer.start("interface A { n: number } // c\n'x' 1"); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] found = highlighter.getTokenHighlights(lexer.getTokenType());
      if (found.length > 0) keys.add(lexer.getTokenText() + "=" + found[0].getExternalName());
    }
    assertEquals(List.of("interface=JS.KEYWORD", "{=JS.BRACES", ":=JS.OPERATION_SIGN", "number=JS.KEYWORD", "}=JS.BRACES",
                         "// c=JS.LINE_COMMENT", "'x'=JS.STRING", "1=JS.NUMBER"), keys);
  }

  // The stubs of the project's files go into the indexes, so that symbols are found by name.
  @Test
  void symbolsOfTheProjectAreFoundByName() {
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    List<String> found = StubIndex.getElements(JSSymbolIndex2.KEY, "increment", project, scope, JSElement.class).stream()
      .map(e -> e.getContainingFile().getName() + ":" + e.getText().split("\\(")[0]).collect(Collectors.toList());
    assertEquals(List.of("lib.js:function increment"), found);
    assertEquals(1, StubIndex.getElements(JSClassIndex.KEY, "shapes.Circle", project, scope, JSElement.class).size());
    assertEquals(1, StubIndex.getElements(JSClassIndex.KEY, "shapes.Shape", project, scope, JSElement.class).size());
    assertEquals(1, StubIndex.getElements(JSGlobalSymbolIndex.KEY, "counter", project, scope, JSElement.class).size());
    // a module's declarations are not global
    assertEquals(0, StubIndex.getElements(JSGlobalSymbolIndex.KEY, "step", project, scope, JSElement.class).size());
    assertEquals(1, StubIndex.getElements(JSSymbolIndex2.KEY, "step", project, scope, JSElement.class).size());
  }

  @Test
  void typeScriptClassFoundByNameCountsItsConstructorsFieldParametersAsMembers() {
    JSElement circle = StubIndex.getElements(JSClassIndex.KEY, "shapes.Circle", project, GlobalSearchScope.allScope(project), JSElement.class)
      .iterator().next();
    List<String> members = new ArrayList<>();
    for (Object member : ((com.intellij.lang.javascript.psi.ecma6.TypeScriptClass)circle).getMembers()) members.add(((JSElement)member).getName());
    assertEquals(List.of("r", "constructor", "area"), members);
  }

  @Test
  void enumMembersFoundByNameNumberThemselvesAfterTheWrittenValues() {
    JSElement color = StubIndex.getElements(JSClassIndex.KEY, "Color", project, GlobalSearchScope.allScope(project), JSElement.class)
      .iterator().next();
    List<String> values = new ArrayList<>();
    for (com.intellij.lang.javascript.psi.JSField field : ((com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum)color).getFields()) {
      values.add(field.getName() + "=" + ((com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField)field).getConstantValue().getAsString());
    }
    assertEquals(List.of("Red=0", "Green=2"), values);
  }

  /** What the registered multi-host injectors put into the file's hosts, as the start's open finds it: each injection's text. */
  private static List<String> injections(PsiFile file) {
    List<String> result = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement e) {
        for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(e)) {
          result.add(injection.language.getID() + ":" + injection.getText() + (errors(injection.file).isEmpty() ? "" : " " + errors(injection.file)));
        }
        super.visitElement(e);
      }
    });
    return result;
  }

  // JavaScript goes into "javascript:" links and form actions of HTML and into the JSP attribute tags of event handlers.
  @Test
  void javaScriptIsInjectedIntoHtmlAndXml() {
    assertEquals(List.of("JavaScript:go(1, 'x')", "JavaScript:alert( [) expected]", "JavaScript:send()"), injections(open("page.html")));
    assertEquals(List.of("JavaScript:toggle(this); return false;"), injections(open("tags.xml")));
  }

  // The registered manipulators change the module an import names in place (as a rename of the module's file does).
  @Test
  void importsChangeTheirModuleThroughTheRegisteredManipulators() {
    PsiFile es6 = parse(JavaScriptSupportLoader.ECMA_SCRIPT_6, "import {a} from './lib';\nlet b;\n");
    ES6FromClause from = PsiTreeUtil.findChildOfType(es6, ES6FromClause.class);
    int start = from.getText().indexOf("./lib");
    ES6FromClause changed = ElementManipulators.getManipulator(from).handleContentChange(from, new TextRange(start, start + 5), "./util");
    assertEquals("from './util'", changed.getText());
    assertEquals("import {a} from './util';\nlet b;\n", es6.getText());
    ES6ImportDeclaration declaration = PsiTreeUtil.findChildOfType(es6, ES6ImportDeclaration.class);
    ES6ImportDeclaration whole = ElementManipulators.getManipulator(declaration).handleContentChange(declaration, new TextRange(8, 9), "b, c");
    assertEquals(2, whole.getImportSpecifiers().length);

    PsiFile ts = parse(JavaScriptSupportLoader.TYPESCRIPT, "import fs = require('fs');\n");
    TypeScriptExternalModuleReferenceImpl reference = PsiTreeUtil.findChildOfType(ts, TypeScriptExternalModuleReferenceImpl.class);
    start = reference.getText().indexOf("fs");
    reference = ElementManipulators.getManipulator(reference).handleContentChange(reference, new TextRange(start, start + 2), "node:fs");
    assertEquals("node:fs", reference.getReferenceText());
    assertEquals("import fs = require('node:fs');\n", ts.getText());

    PsiFile as = parse(JavaScriptSupportLoader.ECMA_SCRIPT_L4, "include \"a.as\";\n");
    JSIncludeDirectiveImpl include = PsiTreeUtil.findChildOfType(as, JSIncludeDirectiveImpl.class);
    ElementManipulators.getManipulator(include).handleContentChange(include, new TextRange(9, 13), "b.as");
    assertEquals("include \"b.as\";\n", as.getText());

    PsiFile doc = parse(JavaScriptSupportLoader.ECMA_SCRIPT_6, "/** @typedef {Object} Point\n * @see other */\nvar p;\n");
    JSDocTag[] tags = PsiTreeUtil.findChildOfType(doc, JSDocComment.class).getTags();
    ElementManipulators.getManipulator(tags[1].getValue()).handleContentChange(tags[1].getValue(), new TextRange(0, 5), "another");
    ElementManipulators.getManipulator(tags[0].getNamepath()).handleContentChange(tags[0].getNamepath(), new TextRange(0, 5), "Spot");
    assertEquals("/** @typedef {Object} Spot\n * @see another */\nvar p;\n", doc.getText());
  }

  // A file's dialect comes from its type and the language level of its folder.
  @Test
  void dialectFollowsFileTypeAndLanguageLevel() {
    assertSame(JavaScriptSupportLoader.JAVASCRIPT_1_5, DialectDetector.getLanguageDialect(open("lib.js").getVirtualFile(), project));
    assertSame(JavaScriptSupportLoader.JSX_HARMONY, DialectDetector.getLanguageDialect(open("view.jsx").getVirtualFile(), project));
    assertSame(JavaScriptSupportLoader.ECMA_SCRIPT_6, DialectDetector.getLanguageDialect(open("module.mjs").getVirtualFile(), project));
    assertSame(JavaScriptSupportLoader.FLOW_JS, DialectDetector.getLanguageDialect(open("decl.js.flow").getVirtualFile(), project));
    // the folder's .idea/misc.xml sets ES6: a .js file there is ECMAScript 6, a .jsx file stays JSX (ES6 is not at least JSX)
    assertSame(JSLanguageLevel.ES6, DialectDetector.getConfiguredJSLevel(open("modern/gen.js").getVirtualFile(), project));
    assertSame(JavaScriptSupportLoader.ECMA_SCRIPT_6, DialectDetector.getLanguageDialect(open("modern/gen.js").getVirtualFile(), project));
    assertSame(JavaScriptSupportLoader.JSX_HARMONY, DialectDetector.getLanguageDialect(open("modern/widget.jsx").getVirtualFile(), project));
    assertTrue(DialectDetector.isTypeScript(open("app.ts")));
    assertTrue(DialectDetector.isJSX(open("card.tsx")));
  }

  // A project's own level is the one its .idea/misc.xml keeps (read by the settings store as the project opens); a level
  // set later is written back there, the file's other components kept.
  @Test
  void projectLevelIsReadFromItsMiscXmlAndKeptThere(@TempDir Path other) throws IOException {
    Path misc = Files.createDirectories(other.resolve(".idea")).resolve("misc.xml");
    Files.writeString(misc, "<project version=\"4\"><component name=\"JavaScriptSettings\"><option name=\"languageLevel\" value=\"ES6\" />" +
                            "</component><component name=\"Other\" /></project>");
    Files.writeString(other.resolve("a.js"), "export class A { m() { return 1; } }\nconst f = (x) => x * 2;\n");
    Project es6 = Start.boot(other);
    try {
      VirtualFile a = LocalFileSystem.getInstance().findFileByPath(other.resolve("a.js").toString());
      assertEquals(List.of(), errors(PsiManager.getInstance(es6).findFile(a)));
      JSRootConfiguration.getInstance(es6).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
      ComponentStoreImpl.save();
      String stored = Files.readString(misc);
      assertTrue(stored.contains("<option name=\"languageLevel\" value=\"FLOW\" />") && stored.contains("\"Other\""), stored);
    }
    finally {
      es6.dispose();
    }
  }
}
