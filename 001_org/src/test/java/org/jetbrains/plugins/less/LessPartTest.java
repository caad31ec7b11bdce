package org.jetbrains.plugins.less;

import backend.start.Start;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lexer.Lexer;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.inspections.CssApiBaseInspection;
import com.intellij.psi.css.inspections.CssInspectionFilter;
import com.intellij.psi.css.inspections.CssUnknownPropertyInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidPropertyValueInspection;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.plugins.less.formatter.LessFormattingModelBuilder;
import org.jetbrains.plugins.less.highlighting.LESSSyntaxHighlighter;
import org.jetbrains.plugins.less.inspections.LessCssInspectionFilter;
import org.jetbrains.plugins.less.inspections.suppress.LessSuppressionUtil;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LESSMixinInvocation;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.impl.LESSFileImpl;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;
import org.jetbrains.plugins.less.psi.impl.LessParameterList;
import org.jetbrains.plugins.less.psi.impl.LessPluginDeclaration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The LESS part's jobs, run through the registries the start fills from its descriptor. */
class LessPartTest {
  /**
   * Tests pick snippets by their n-th occurrence in this text, so moving or adding a snippet
   * shifts those indexes.
   */
  private static final String MAIN = "@import \"lib\";\n" +
                                     "@local: 1px;\n" +
                                     ".a {\n  @inner: 2px;\n  height: @local;\n  color: @libColor;\n  margin: @other;\n" +
                                     "  background: red;\n  border-color: $background;\n  .nested { padding: @inner; }\n}\n" +
                                     ".b { width: @inner; }\n" +
                                     ".m(@p: 3px) { top: @p; left: @arguments; }\n" +
                                     ".c { .m(@p: 4px); }\n" +
                                     ".d { @x: 1; @x: 2; z: @x; }\n" +
                                     ".e { @y: 1; .f { @y: @y + 1; z: @y; } }\n" +
                                     ".g { background: data-uri('image/png', 'img.png'); content: e('img.png'); }\n" +
                                     ".h-@{hv} { @hv: 1; top: @twice @@local; }\n";
  /**
   * Shared by all tests: the files are written once, before the project boots.
   */
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(dir.resolve("main.less"), MAIN);
    // "@twice" is declared twice for the scope test, and ".rounded" and "#ns" serve the symbol
    // test.
    Files.writeString(dir.resolve("lib.less"), "@libColor: blue;\n.bordered(@w) { border: @w; }\n.rounded { r: 1 }\n#ns(@a) { }\n@twice: 1;\n@twice: 2;\n");
    Files.writeString(dir.resolve("other.less"), "@other: 5px;\n");
    // The image only has to exist for the data-uri reference; its content is never read.
    Files.write(dir.resolve("img.png"), new byte[]{1});
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    assertSame(LESSFileType.LESS, FileTypeManager.getInstance().getFileTypeByFile(file));
    return PsiManager.getInstance(project).findFile(file);
  }

  private static PsiFile parse(String text) {
    return PsiFileFactory.getInstance(project).createFileFromText("a.less", LESSLanguage.INSTANCE, text);
  }

  /** The element of the class whose text starts at the n-th occurrence (from 0) of the snippet. */
  private static <T extends PsiElement> T at(PsiFile file, String snippet, int n, Class<T> aClass) {
    int offset = -1;
    // Each search starts one past the previous hit, so hits may overlap. "@local" is found inside
    // "@@local" at its second "@".
    for (int i = 0; i <= n; i++) offset = file.getText().indexOf(snippet, offset + 1);
    // Non-strict: the leaf itself counts when it is already of the class.
    return PsiTreeUtil.getNonStrictParentOfType(file.findElementAt(offset), aClass);
  }

  private static ResolveResult[] resolve(PsiFile file, String snippet, int n) {
    PsiReference reference = at(file, snippet, n, LESSVariableImpl.class).getReference();
    // Every variable reference tested here is expected to be poly-variant.
    return ((PsiPolyVariantReference)reference).multiResolve(false);
  }

  private static String resolvedText(PsiFile file, String snippet, int n) {
    ResolveResult[] results = resolve(file, snippet, n);
    // The snippet is the failure message, naming the case that did not give one result.
    assertEquals(1, results.length, snippet);
    return results[0].getElement().getText();
  }

  @Test
  void parsesIntoStubBasedTree() throws IOException {
    PsiFile file = open("main.less");
    assertInstanceOf(LESSFileImpl.class, file);
    assertInstanceOf(org.jetbrains.plugins.less.parser.LESSParserDefinition.class, LanguageParserDefinitions.INSTANCE.forLanguage(LESSLanguage.INSTANCE));
    assertEquals(MAIN, file.getText());
    assertNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement.class));
    List<String> stubs = new ArrayList<>();
    // Stubs go through serialize and deserialize, so the names checked are the ones that survive a
    // stub reload.
    for (StubElement<?> stub : StubTree.deserialize(StubTree.build(file).serialize(), file).getPlainList()) {
      if (stub.getPsi() instanceof LESSVariableDeclaration || stub.getPsi() instanceof LESSMixin) stubs.add(((com.intellij.psi.PsiNamedElement)stub.getPsi()).getName());
    }
    // Tree order, with duplicates kept ("x" twice). ".h-@{hv}" gives no entry, while its "@hv"
    // does.
    assertEquals(List.of("local", ".a", "inner", ".nested", ".b", ".m", "p", ".c", ".d", "x", "x", ".e", "y", ".f", "y", ".g", "hv"), stubs);
    // at-rule names as variables, nested selectors after a combinator, function statements with a detached ruleset, "%(...)",
    // plugins, detached rulesets and their calls, guards, extends and namespaced mixin calls
    PsiFile other = parse("@media: 1;\n.a-@{media} { > li { + b { c: @media; } } each(@l, { .d-@{value} { e: f; } }); g: e(%(\"%d\", 1)); }\n" +
                          "@plugin \"p\";\n@dr: { a: b; }\n#ns() { .m(@a) when (@a > 0) { c: d; } }\n.x { &:extend(.b); #ns > .m(1); @dr(); }\n");
    assertNull(PsiTreeUtil.findChildOfType(other, PsiErrorElement.class));
    assertEquals("media", at(other, "@media", 0, LESSVariableDeclaration.class).getName());
    assertNotNull(at(other, "@plugin", 0, LessPluginDeclaration.class));
    assertInstanceOf(CssBlock.class, at(other, "@dr", 0, LESSVariableDeclaration.class).getValue());
    assertEquals(".m", at(other, "#ns >", 0, LESSMixinInvocation.class).getMixinName());
  }

  @Test
  void highlightsLess() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(LESSLanguage.INSTANCE, project, null);
    assertInstanceOf(LESSSyntaxHighlighter.class, highlighter);
    Lexer lexer = highlighter.getHighlightingLexer();
    List<String> keys = new ArrayList<>();
    for (lexer.start(".m(@a) when (@a > 0) { color: red; } // c\n&:hover { a: `1+1`; }"); lexer.getTokenType() != null; lexer.advance()) {
      // Blank tokens are skipped, and only the first highlight key of each token is recorded.
      if (!lexer.getTokenText().isBlank()) keys.add(lexer.getTokenText() + "=" + highlighter.getTokenHighlights(lexer.getTokenType())[0]);
    }
    assertTrue(keys.containsAll(List.of("@a=LESS_VARIABLE", "when=LESS_KEYWORD", ">=LESS_OPERATORS", "color=LESS_PROPERTY_NAME",
                                        "red=LESS_PROPERTY_VALUE", "// c=LESS_COMMENT", "&=LESS_IDENT",
                                        "1+1=LESS_INJECTED_CODE")), keys.toString());
    assertTrue(((LESSSyntaxHighlighter)highlighter).getEmbeddedTokenAttributes().get(LESSTokenTypes.VARIABLE).contains(LESSSyntaxHighlighter.VARIABLE));
  }

  @Test
  void formatsLess() {
    PsiFile file = parse("@color:   red;\n@dr:{a:b;};\n.a{color:@color; // c\n.m( 1px )   !important;\n.mx({c:d;});\neach( @l,{e:f;} );\n" +
                         ".g(@a)when(@a>0){h:i;}\ndiv // c\n{width : 1px}}\n@a: 1 // c\n;\n");
    assertInstanceOf(LessFormattingModelBuilder.class, LanguageFormatting.INSTANCE.forContext(file));
    // Reformatting edits the file in place; the expected text below is the result.
    CodeStyleManager.getInstance(project).reformat(file);
    // a line comment keeps what follows it on the next line; detached rulesets, blocks passed as values and mixins are opened
    // up like rulesets, a function called in a block is indented, and padding inside its parentheses is removed
    assertEquals("@color: red;\n@dr: {\n    a: b;\n};\n.a {\n    color: @color; // c\n    .m( 1px ) !important;\n    .mx({\n        c: d;\n    });\n" +
                 "    each(@l,{\n        e: f;\n    });\n    .g(@a)when(@a>0) {\n        h: i;\n    }\n    div // c\n    {\n        width: 1px\n    }\n}\n" +
                 "@a: 1 // c\n;\n", file.getText());
  }

  @Test
  void resolvesVariablesAndProperties() {
    PsiFile file = open("main.less");
    // Occurrence 1 is the use in ".a"; occurrence 0 is the declaration, which has no reference.
    assertEquals("@local: 1px", resolvedText(file, "@local", 1));
    assertEquals("@libColor: blue", resolvedText(file, "@libColor", 0));
    assertEquals("background", resolvedText(file, "$background", 0));
    // "@p" 1 is the use in the mixin body, and 2 is the named argument in ".m(@p: 4px)". Both
    // reach the parameter.
    assertEquals("@p: 3px", resolvedText(file, "@p", 1));
    assertInstanceOf(LessParameterList.class, resolve(file, "@arguments", 0)[0].getElement());
    assertEquals("@p: 3px", resolvedText(file, "@p", 2));
    // "@@local" reads @local; the reference covers the name, matches its declaration and renames with the prefix kept
    PsiReference local = at(file, "@@local", 0, LESSVariableImpl.class).getReference();
    assertEquals("@local: 1px", local.resolve().getText());
    // 7 characters of "@@local" less the 5 of the name give a start of 2.
    assertEquals(new TextRange(2, 7), local.getRangeInElement());
    assertTrue(local.isReferenceTo(at(file, "@local", 0, LESSVariableDeclaration.class)));
    assertNull(at(file, "@local", 0, LESSVariableImpl.class).getReference());
    PsiFile renamed = parse("@a: 1;\nb { c: @@a; }\n");
    at(renamed, "@@a", 0, LESSVariableImpl.class).getReference().handleElementRename("@d");
    assertEquals("@a: 1;\nb { c: @@d; }\n", renamed.getText());
    // $name: the last declaration of the property in the nearest block, walking outward, never the declaration holding it
    PsiFile properties = parse(".p { color: red; color: blue; .q { border-color: $color; } .r { color: $color; } }");
    // Offsets are compared because two declarations have the text "color"; "color: blue" is the
    // later one.
    assertEquals(properties.getText().indexOf("color: blue"), resolve(properties, "$color", 0)[0].getElement().getTextOffset());
    assertEquals(0, resolve(properties, "$color", 1).length);
  }

  @Test
  void variableScopeRules() {
    PsiFile file = open("main.less");
    // visible in its ruleset and the ones inside it, not outside
    assertEquals("@inner: 2px", resolvedText(file, "@inner", 1));
    assertEquals(0, resolve(file, "@inner", 2).length);
    // a file that is not imported gives a result by name only
    ResolveResult[] other = resolve(file, "@other", 0);
    assertEquals(1, other.length);
    // A result by name only is marked not valid, unlike one from an imported file.
    assertFalse(other[0].isValidResult());
    // the later declaration of a scope wins, and an inner scope's over an outer one's
    assertEquals("@x: 2", resolvedText(file, "@x", 2));
    // Occurrence 2 is the value of "@y: @y + 1", which resolves to the outer declaration.
    // Occurrence 3, the use in ".f", resolves to the inner one.
    assertEquals("@y: @y + 1", resolvedText(file, "@y", 3));
    // a declaration's own value does not read that declaration
    assertEquals("@y: 1", resolvedText(file, "@y", 2));
    // a variable in a ruleset's selector is resolved outside the ruleset
    assertEquals(0, resolve(file, "hv", 0).length);
    // declarations in another file are not ranked by position: all are kept
    assertEquals(2, resolve(file, "@twice", 0).length);
    // @value inside each() is the loop's own
    PsiFile each = parse("@l: a b;\n.i { each(@l, { v: @value; }); }\n");
    assertSame(at(each, "@value", 0, LESSVariableImpl.class), resolve(each, "@value", 0)[0].getElement());
    LESSVariableDeclaration local = at(file, "@local", 0, LESSVariableDeclaration.class);
    assertTrue(local.isGlobal());
    assertFalse(at(file, "@inner", 0, LESSVariableDeclaration.class).isGlobal());
    // with stubs loaded, the scope is found through the stub tree
    StubElement<?> stub = null;
    try {
      for (StubElement<?> s : StubTree.deserialize(StubTree.build(file).serialize(), file).getPlainList()) {
        // The only stub named "p" is the parameter of ".m".
        if (s.getPsi() instanceof LESSVariableDeclaration && "p".equals(((LESSVariableDeclaration)s.getPsi()).getName())) stub = s;
      }
    }
    catch (IOException e) {
      fail(e);
    }
    // With true the search starts above the element; with false the element itself may be
    // returned, as the next assertion shows.
    PsiElement scope = LessLangUtil.getStubParentOfType(stub.getPsi(), true, PsiFile.class, CssRuleset.class, LESSMixin.class);
    assertEquals(".m", ((LESSMixin)scope).getName());
    assertSame(scope, LessLangUtil.getStubParentOfType(scope, false, PsiFile.class, LESSMixin.class));
    assertInstanceOf(PsiFile.class, LessLangUtil.getStubParentOfType(scope, true, PsiFile.class, LESSMixin.class));
  }

  @Test
  void resolvesImportAndDataUriFiles() {
    PsiFile file = open("main.less");
    PsiReference[] imports = at(file, "\"lib\"", 0, CssString.class).getReferences();
    // The last reference covers the file name part of the path.
    assertEquals("lib.less", ((PsiFile)imports[imports.length - 1].resolve()).getName());
    // The MIME type argument of data-uri and the string passed to e() get no file reference.
    assertEquals(0, at(file, "'image/png'", 0, CssString.class).getReferences().length);
    PsiReference[] image = at(file, "'img.png'", 0, CssString.class).getReferences();
    assertEquals("img.png", ((PsiFile)image[0].resolve()).getName());
    assertEquals(0, at(file, "'img.png'", 1, CssString.class).getReferences().length);
  }

  @Test
  void goesToMixinsAndVariables() {
    open("lib.less");
    LessGotoSymbolContributor contributor = ChooseByNameContributor.SYMBOL_EP_NAME.findExtension(LessGotoSymbolContributor.class);
    List<String> names = new ArrayList<>();
    contributor.processNames(names::add, GlobalSearchScope.allScope(project), null);
    assertTrue(names.containsAll(List.of(".bordered", "bordered", "libColor", "@libColor")), names.toString());
    // a bare name finds ".name" and "#name" mixins and the variable; only regular mixins and global variables are offered
    List<NavigationItem> items = new ArrayList<>();
    for (String name : List.of("bordered", "ns", "rounded", "@inner", "@libColor", "libColor")) {
      contributor.processElementsWithName(name, items::add, FindSymbolParameters.wrap(name, project, false));
    }
    List<String> found = new ArrayList<>();
    for (NavigationItem item : items) found.add(item.getName());
    // "rounded" and "@inner" find nothing, so items.get(2) is the variable found by "@libColor".
    assertEquals(List.of(".bordered", "#ns", "libColor", "libColor"), found);
    assertEquals("@libColor", contributor.getQualifiedName(items.get(2)));
  }

  @Test
  void filtersCssInspections() {
    PsiFile file = parse(".a { a: @x + 1; b: fade(red, 50%); c: rgb(1, 2, 3) 1px; d: ~\"x\"; e: @x; }");
    CssInspectionFilter filter = CssInspectionFilter.forLanguage(LESSLanguage.INSTANCE);
    assertInstanceOf(LessCssInspectionFilter.class, filter);
    assertTrue(new CssUnknownPropertyInspection().isAvailableFor(file));
    assertFalse(new CssApiBaseInspection() { }.isAvailableFor(file));
    List<Boolean> checked = new ArrayList<>();
    for (CssDeclaration declaration : PsiTreeUtil.findChildrenOfType(file, CssDeclaration.class)) {
      checked.add(CssInvalidPropertyValueInspection.isCheckedWithCssScheme(declaration.getValue()));
    }
    // The declarations are in order a to e; only "c" is checked against the CSS scheme.
    assertEquals(List.of(false, false, true, false, false), checked);
  }

  @Test
  void suppressesByComment() {
    PsiFile file = parse(".a {\n  color: red;\n}\n.m(@p: 3px) { top: 1px; }\n");
    PsiElement red = at(file, "red", 0, CssTermList.class);
    PsiElement top = at(file, "1px", 0, CssTermList.class);
    SuppressQuickFix[] fixes = LessSuppressionUtil.getSuppressActions("CssInvalidPropertyValue");
    // The indexes 0, 1 and 5 used below depend on the order of these actions.
    assertEquals(7, fixes.length);
    assertFalse(LessSuppressionUtil.isSuppressedFor(red, "CssInvalidPropertyValue"));
    ((com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix)fixes[0]).invoke(project, red);
    // The comment goes on its own line above the statement, with the statement's indentation.
    assertEquals(".a {\n  /*noinspection CssInvalidPropertyValue*/\n  color: red;\n}\n.m(@p: 3px) { top: 1px; }\n", file.getText());
    assertTrue(LessSuppressionUtil.isSuppressedFor(red, "CssInvalidPropertyValue"));
    assertFalse(LessSuppressionUtil.isSuppressedFor(red, "CssUnknownProperty"));
    assertFalse(fixes[1].isAvailable(project, top));
    // a mixin's parameter is no statement to comment
    assertFalse(fixes[0].isAvailable(project, at(file, "3px", 0, CssTermList.class)));
    ((com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix)fixes[5]).invoke(project, top);
    assertTrue(LessSuppressionUtil.isSuppressedFor(top, "CssUnknownProperty"));
    // a comment before an outer ruleset, an at-rule or a mixin call applies inside it
    PsiFile commented = parse(".b { /*noinspection X*/\n.m(green); }\n/*noinspection X*/\ndiv { span { color: red; } }\n" +
                              "/*noinspection X*/\n@media print { i { color: blue; } }\n");
    for (String value : List.of("red", "blue", "green")) {
      assertTrue(LessSuppressionUtil.isSuppressedFor(at(commented, value, 0, CssTermList.class), "X"), value);
    }
    // A null element counts as suppressed.
    assertTrue(LessSuppressionUtil.isSuppressedFor(null, "X"));
  }
}
