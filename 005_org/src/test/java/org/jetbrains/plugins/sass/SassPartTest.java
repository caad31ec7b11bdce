package org.jetbrains.plugins.sass;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.lexer.Lexer;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.completion.SassScssCompletionContributor;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelperImpl;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;
import org.jetbrains.plugins.sass.highlighting.SASSSyntaxHighlighter;
import org.jetbrains.plugins.sass.highlighting.SassScssHighlightingColors;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.SCSSFileType;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The Sass/SCSS part's jobs, run through the registries the start fills from its descriptor. */
class SassPartTest {
  /**
   * Each piece is used below. my_double($my_size) uses underscores against the hyphenated
   * declarations. &-two makes ph-one-two. my-half, my-inner and $local are declared inside .x and
   * are looked for outside it.
   */
  private static final String SCSS = "@import 'colors';\n$my-size: 2px;\n@mixin my-box($a) { width: $a; }\n"
                                     + "@function my-double($n) { @return $n * 2; }\n%ph-one { margin: 0; &-two { top: 0; } }\n"
                                     + "%pz { @include my-box; top: $local my-half(2); }\n.x {\n  $local: 1;\n  @mixin my-inner { }\n"
                                     + "  @function my-half($n) { @return $n / 2; }\n  width: my_double($my_size) my-half(1);\n  @include my-box(1px);\n"
                                     + "  @include my-box { $inner: 1; top: $in; }\n  @extend %ph-one;\n  > li { top: 0; }\n}\n";
  /**
   * Indented syntax: =pad declares a mixin, +pad includes it, and "font:" with an indented block
   * is a nested property. This file does not import a.scss.
   */
  private static final String SASS = "// comment\n@import reset, base/colors\n$base: 1px\n=pad($p)\n  padding: $p\n.y\n  font:\n    size: $base\n"
                                     + "  +pad(2px)\n  top: my-double($base)\n\n.w\n  top: 0\n";
  /** The rules of function calls and the control directives: an import with a medium, two declarations of one function, a nested one. */
  private static final String SCSS_C = "@import 'a' screen;\n$c-size: 1px !default;\n@mixin frame { @content; }\n"
                                       + "@function pick($a) { @if $a > 0 { @return 1; } @else { @return 2; } }\n@function pick($b) { @return 3; }\n"
                                       + ".c {\n  @function inner() { @return 0; }\n  a: pick(1) inner() my-shade(red, 10%);\n  @include frame { top: 0; }\n"
                                       + "  @each $k in a, b { top: $k; }\n}\n.d { b: inner(2); }\n";
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(dir.resolve("a.scss"), SCSS);
    // A partial. 'colors' in a.scss reaches it only through the underscore fallback.
    Files.writeString(dir.resolve("_colors.scss"), "$accent: blue;\n");
    Files.writeString(dir.resolve("b.sass"), SASS);
    Files.writeString(dir.resolve("c.scss"), SCSS_C);
    // Only "height: blue" is a plain value CSS can reject. The rest is computed by Sass.
    Files.writeString(dir.resolve("d.scss"), ".a { $w: 10px; width: $w; color: darken(#fff, 10%); height: blue; top: #{$w}; left: $w + 1px; }\n");
    // Declares my_shade in a Ruby module of Sass functions. A call written my-shade resolves to
    // itself and shows up in completion.
    Files.writeString(dir.resolve("ext.rb"), "module Sass::Script::Functions\n  def my_shade(color, amount)\n  end\nend\n");
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  private static List<String> complete(String name, String before) {
    PsiFile file = open(name);
    // The caret is placed just after the first occurrence of before. If before is missing, indexOf
    // gives -1 and the caret lands at before.length() - 1.
    return CompletionServiceImpl.complete(file, file.getText().indexOf(before) + before.length()).stream()
      .map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  private static <T extends PsiElement> T first(PsiFile file, Class<T> aClass) { return PsiTreeUtil.findChildOfType(file, aClass); }

  @Test
  void fileTypesAndCharset() {
    FileTypeManager types = FileTypeManager.getInstance();
    assertSame(SASSFileType.SASS, types.getFileTypeByFile(open("b.sass").getVirtualFile()));
    assertSame(SCSSFileType.SCSS, types.getFileTypeByFile(open("a.scss").getVirtualFile()));
    // The charset is taken from the @charset rule in the content, not from the file.
    byte[] latin = "@charset \"ISO-8859-1\";\na { }".getBytes(StandardCharsets.US_ASCII);
    assertEquals("ISO-8859-1", SCSSFileType.SCSS.getCharset(open("a.scss").getVirtualFile(), latin));
    assertEquals("ISO-8859-1", SASSFileType.SASS.getCharset(open("b.sass").getVirtualFile(), "@charset \"ISO-8859-1\"\na\n  b: c".getBytes(StandardCharsets.US_ASCII)));
    // Without @charset the content gives no charset, so null.
    assertNull(SASSFileType.SASS.getCharset(open("b.sass").getVirtualFile(), "a\n  b: c".getBytes(StandardCharsets.US_ASCII)));
  }

  @Test
  void parsesScssAndSassIntoStubTrees() {
    // c.scss has @if/@else, @each, @content and !default
    for (Map.Entry<String, String> text : Map.of("a.scss", SCSS, "b.sass", SASS, "c.scss", SCSS_C).entrySet()) {
      PsiFile file = open(text.getKey());
      assertNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement.class), text.getKey());
      // The tree's text equals the file's, so no character was dropped in parsing.
      assertEquals(text.getValue(), file.getText());
    }
    // skip(1) drops the root stub, which is the file's own.
    List<String> stubs = StubTree.build(open("a.scss")).getPlainList().stream().skip(1).map(s -> s.getStubType().toString()).collect(Collectors.toList());
    assertTrue(stubs.containsAll(List.of("SCSS_VARIABLE_DECLARATION", "SCSS_MIXIN_DECLARATION", "SCSS_FUNCTION_DECLARATION",
                                         "SCSS_PLACEHOLDER_SELECTOR", "SCSS_PARAMETER_LIST")), stubs.toString());
    assertEquals("pad", first(open("b.sass"), SassScssMixinDeclaration.class).getName());
    // "font:" with an indented block is a nested property, not a selector
    CssDeclaration size = PsiTreeUtil.findChildrenOfType(open("b.sass"), CssDeclaration.class).stream()
      .filter(d -> d.getPropertyName().equals("size")).findFirst().orElseThrow();
    assertEquals("font-size", SASSSCSSLangUtil.restoreFullPropertyName("size", size));
  }

  @Test
  void checksOnlyTheValuesCssCanJudge() {
    // the variable, the Sass function, the interpolation and the operation are Sass's to compute: only the wrong plain value is marked
    PsiFile file = open("d.scss");
    LocalInspectionEP check = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(ep -> InspectionEngine.getShortName(ep).equals("CssInvalidPropertyValue")).findFirst().orElseThrow();
    assertEquals(List.of("blue"), InspectionEngine.inspect(file, check).stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));
  }

  @Test
  void highlightsSass() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(SASSLanguage.INSTANCE, project, open("b.sass").getVirtualFile());
    assertInstanceOf(SASSSyntaxHighlighter.class, highlighter);
    Lexer lexer = highlighter.getHighlightingLexer();
    List<String> keys = new ArrayList<>();
    for (lexer.start("// note\n=pad($p)\n  padding: $p\n"); lexer.getTokenType() != null; lexer.advance()) {
      // A token may carry several keys, and each is recorded. "padding" therefore appears with
      // both CSS.PROPERTY_NAME and SASS_PROPERTY_NAME.
      for (var key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(lexer.getTokenText() + ":" + key.getExternalName());
    }
    assertTrue(keys.containsAll(List.of("// note:SASS_COMMENT", "=:SASS_KEYWORD", "pad:SASS_MIXIN", "$p:SASS_VARIABLE", "padding:CSS.PROPERTY_NAME",
                                        "padding:SASS_PROPERTY_NAME")), keys.toString());
    // for Sass embedded in other files: the same keys
    assertTrue(((SASSSyntaxHighlighter)highlighter).getEmbeddedTokenAttributes().get(SASSTokenTypes.VARIABLE).contains(SassScssHighlightingColors.VARIABLE));
  }

  @Test
  void completesTheSixKinds() {
    assertEquals(List.of("$my-size"), complete("a.scss", "width: my_double($my"));
    // not offered: the declaration being written, one inside another block, one inside the same include
    for (String at : List.of("$my", "top: $lo", "top: $in")) assertEquals(List.of(), complete("a.scss", at), at);
    assertEquals(List.of("my_double"), complete("a.scss", "width: my_d"));
    // outside .x: not its function and mixin; the function of the Ruby extension (ext.rb)
    assertEquals(List.of("my-double", "my_shade"), complete("a.scss", "top: $local my"));
    assertEquals(List.of("my-box"), complete("a.scss", "@include my-"));
    // the placeholder and the one '&-two' stands for, each once (however many placeholder names the index holds)
    assertEquals(List.of("ph-one", "ph-one-two"), complete("a.scss", "@extend %ph"));
    // not the placeholder being written
    assertEquals(List.of("pz", "ph-one-two"), complete("a.scss", "%p"));
    // in the nested "font:" block: the font- properties of the scheme, without their "font-"
    List<String> nested = complete("b.sass", "    ");
    assertTrue(nested.containsAll(List.of("family", "size")) && !nested.contains("color") && !nested.contains("font-size"), nested.toString());
    // Offset 39 is right after "(without: ", before ")". "all" is filtered out so that the order
    // of the rest can be compared.
    assertEquals(List.of("rule", "media"),
                 CompletionServiceImpl.complete(parse("@media print { .z { @at-root (without: ) { } } }"), 39).stream()
                   .map(LookupElement::getLookupString).filter(s -> !s.equals("all")).collect(Collectors.toList()));
    // a value already in the query is not offered again
    assertEquals(List.of("all", "rule"), CompletionServiceImpl.complete(parse("@media print { .z { @at-root (without: media ) { } } }"), 45)
      .stream().map(LookupElement::getLookupString).collect(Collectors.toList()));
    // no CSS properties inside a function body
    assertEquals(List.of(), CompletionServiceImpl.complete(parse("@function f() { w: 1; }"), 17));
    // the items are made again when the prefix ends with a hyphen or an underscore
    ElementPattern<String> restart = SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION;
    assertTrue(restart.accepts("$my-") && restart.accepts("my_") && !restart.accepts("my"));
  }

  private static PsiFile parse(String text) {
    return com.intellij.psi.PsiFileFactory.getInstance(project).createFileFromText("z.scss", SCSSFileType.SCSS, text);
  }

  @Test
  void resolvesImportsFunctionsAndSelectors() {
    List<String> targets = new ArrayList<>();
    for (String name : List.of("a.scss", "b.sass", "c.scss")) {
      PsiTreeUtil.findChildrenOfType(open(name), PsiElement.class).forEach(e -> {
        for (PsiReference ref : e.getReferences()) {
          PsiElement target = ref.resolve();
          // Each reference becomes "text->target": the file name for a file, "itself" for a
          // reference to its own element, or else the target's text before the first '{' or ';'.
          // For example "@function my-double($n) { ... }" gives "@function my-double($n)".
          targets.add(e.getText() + "->" + (target == null ? "null" : target == e ? "itself" : target instanceof PsiFile ? ((PsiFile)target).getName()
                                                                                                  : target.getText().split("[{;]")[0].trim()));
        }
      });
    }
    // containsAll, so references not listed here may also be present.
    assertTrue(targets.containsAll(List.of("'colors'->_colors.scss", "my_double($my_size)->@function my-double($n)", "ph-one->%ph-one",
                                           "$my_size->$my-size: 2px",
                                           // in Sass, from a file that does not import a.scss: by name only
                                           "my-double($base)->@function my-double($n)",
                                           // the later of two declarations; a nested one only inside its block; a Ruby extension's function
                                           "pick(1)->@function pick($b)", "inner()->@function inner()", "inner(2)->null",
                                           "my-shade(red, 10%)->itself")), targets.toString());
    // an import with a medium is left to the browser
    assertFalse(targets.contains("'a'->a.scss"), targets.toString());
  }

  @Test
  void findsUsagesWithHyphensAndUnderscoresAlike() {
    SassScssVariableDeclaration size = first(open("a.scss"), SassScssVariableDeclaration.class);
    SassScssFunctionDeclaration function = first(open("a.scss"), SassScssFunctionDeclaration.class);
    assertEquals(List.of("$my_size"), ReferencesSearch.search(size).findAll().stream().map(r -> r.getElement().getText()).collect(Collectors.toList()));
    // In file order, a.scss before b.sass.
    assertEquals(List.of("my_double($my_size)", "my-double($base)"), ReferencesSearch.search(function).findAll().stream().map(r -> r.getElement().getText()).collect(Collectors.toList()));
  }

  @Test
  void goesToSymbols() {
    var contributor = (SassScssGotoSymbolContributor)ChooseByNameContributor.SYMBOL_EP_NAME.findExtension(SassScssGotoSymbolContributor.class);
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    List<String> names = new ArrayList<>();
    contributor.processNames(names::add, scope, null);
    assertTrue(names.containsAll(List.of("my_size", "my-size", "$my_size", "$my-size", "%ph_one", "my_box", "my-box", "my_double", "my-double")),
               names.toString());
    List<NavigationItem> items = new ArrayList<>();
    for (String name : List.of("$my-size", "local", "%ph_one", "my_box")) {
      // Four names give three items, because "local" finds nothing. Names with '$', '%' or
      // underscores are all accepted.
      contributor.processElementsWithName(name, items::add, FindSymbolParameters.wrap("", project, false));
    }
    assertEquals(List.of("my-size", "ph-one", "my-box"), items.stream().map(NavigationItem::getName).collect(Collectors.toList()));
    // only variables have a qualified name
    assertTrue(contributor.getQualifiedName(items.get(0)).startsWith("$"));
    assertNull(contributor.getQualifiedName(items.get(2)));
  }

  @Test
  void extensionPointAndRubyBridge() throws Exception {
    assertNotNull(SassExtension.EXTENSION_POINT_NAME.findExtension(CompassSassExtension.class));
    assertTrue(SassExtension.getAppropriateRubyModules().containsAll(List.of("Sass::Script::Functions", "Compass::SassExtensions::Functions")));
    assertEquals(List.of("my_shade(color, amount)"),
                 SassExtension.findExtensionFunctionInfos("my-shade", first(open("a.scss"), SassScssPlaceholderSelector.class), null)
                   .stream().map(Object::toString).collect(Collectors.toList()));
    Module module = ModuleUtilCore.findModuleForPsiElement(open("a.scss"));
    // the custom functions of the extensions available in the module, asked for by the normal form of the name
    Tints tint = new Tints("my_tint", true), tone = new Tints("my_tone", false);
    SassExtension.EXTENSION_POINT_NAME.getPoint().registerExtension(tint);
    SassExtension.EXTENSION_POINT_NAME.getPoint().registerExtension(tone);
    try {
      // Asked for as "my-tint", but Tints matches only "my_tint", so the name must reach the
      // extension in its normal form.
      assertEquals(List.of(tint.function), List.copyOf(SassExtension.findExtensionFunctionInfos("my-tint", null, module)));
      assertEquals(List.of(), List.copyOf(SassExtension.findExtensionFunctionInfos("my-tone", null, module)));
    }
    finally {
      // Unregistered in finally, so other tests see only the extensions of the descriptor.
      SassExtension.EXTENSION_POINT_NAME.getPoint().unregisterExtension(tint);
      SassExtension.EXTENSION_POINT_NAME.getPoint().unregisterExtension(tone);
    }
    SassRubyIntegrationHelper helper = SassRubyIntegrationHelper.getInstance();
    assertInstanceOf(SassRubyIntegrationHelperImpl.class, helper);
    // pwd -P prints the real path, so it is compared with toRealPath; the temporary directory may
    // sit under a symbolic link. Exit code 3 must come back unchanged.
    ProcessOutput output = helper.execScript(module, dir.toString(), "sh", "-c", "pwd -P; exit 3");
    assertEquals(dir.toRealPath() + "\n", output.getStdout());
    assertEquals(3, output.getExitCode());
    // With this timeout, "sleep 5" must end with a nonzero code in under 4000 ms, so the helper
    // has to stop it instead of waiting.
    Registry.get("command.line.execution.timeout").setValue(300);
    try {
      long start = System.currentTimeMillis();
      assertNotEquals(0, helper.execScript(module, null, "sleep", "5").getExitCode());
      assertTrue(System.currentTimeMillis() - start < 4000);
    }
    finally {
      // Reset in finally, so the short timeout does not reach other tests.
      Registry.get("command.line.execution.timeout").resetToDefault();
    }
  }

  /** A Sass extension with one custom function, available in a module or not. */
  private static final class Tints extends SassExtension {
    final SassExtensionFunctionInfo function;
    private final boolean myAvailable;

    Tints(String name, boolean available) {
      function = new SassExtensionFunctionInfo(name, "($color)", null);
      myAvailable = available;
    }

    @Override public String getName() { return "tints"; }
    @Override protected boolean isAvailableInModule(@NotNull Module module) { return myAvailable; }
    /**
     * An exact comparison, so only the underscore form "my_tint" matches.
     */
    @Override public SassExtensionFunctionInfo findCustomFunctionByName(@NotNull String name) { return name.equals(function.getName()) ? function : null; }
    @Override public @NotNull Collection<SassExtensionFunctionInfo> getCustomFunctions() { return List.of(function); }
    @Override public @NotNull Collection<String> getRubyModulesWithFunctionExtensions() { return List.of(); }
    @Override public @NotNull Collection<? extends VirtualFile> getStylesheetsRoots(@NotNull Module module) { return List.of(); }
  }

  @Test
  void namesAreTheSameWithHyphensOrUnderscores() {
    assertTrue(SASSSCSSLangUtil.nameEquals("my-var", "my_var"));
    assertFalse(SASSSCSSLangUtil.nameEquals("a-b", "ab"));
    assertFalse(SASSSCSSLangUtil.nameEquals(null, "a"));
    assertFalse(SASSSCSSLangUtil.nameEquals(null, null));
    // Hyphens become underscores: "my-var" gives "my_var".
    assertEquals("my_var", SASSSCSSLangUtil.normalizeName("my-var"));
    // the index is keyed by the normal form, so either writing finds the declaration
    List<String> found = new ArrayList<>();
    // Asked for with underscores, and found with the name written in a.scss, "my-size".
    ScssVariablesIndex.process("my_size", project, GlobalSearchScope.allScope(project), d -> found.add(d.getName()));
    assertEquals(List.of("my-size"), found);
  }
}
