package org.jetbrains.plugins.sass;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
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
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelperImpl;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;
import org.jetbrains.plugins.sass.highlighting.SASSSyntaxHighlighter;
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
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The Sass/SCSS part's jobs, run through the registries the start fills from its descriptor. */
class SassPartTest {
  private static final String SCSS = "@import 'colors';\n$my-size: 2px;\n@mixin my-box($a) { width: $a; }\n"
                                     + "@function my-double($n) { @return $n * 2; }\n%ph-one { margin: 0; &-two { top: 0; } }\n"
                                     + "%pz { }\n.x {\n  $local: 1;\n  width: my_double($my_size);\n  @include my-box(1px);\n  @extend %ph-one;\n"
                                     + "  > li { top: 0; }\n}\n";
  private static final String SASS = "// comment\n@import reset, base/colors\n$base: 1px\n=pad($p)\n  padding: $p\n.y\n  font:\n    size: $base\n"
                                     + "  +pad(2px)\n  top: $base\n\n.w\n  top: 0\n";
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(dir.resolve("a.scss"), SCSS);
    Files.writeString(dir.resolve("_colors.scss"), "$accent: blue;\n");
    Files.writeString(dir.resolve("b.sass"), SASS);
    Files.writeString(dir.resolve("ext.rb"), "module Sass::Script::Functions\n  def my_shade(color, amount)\n  end\nend\n");
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  private static List<String> complete(String name, String before) {
    PsiFile file = open(name);
    return CompletionServiceImpl.complete(file, file.getText().indexOf(before) + before.length()).stream()
      .map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  private static <T extends PsiElement> T first(PsiFile file, Class<T> aClass) { return PsiTreeUtil.findChildOfType(file, aClass); }

  @Test
  void fileTypesAndCharset() {
    FileTypeManager types = FileTypeManager.getInstance();
    assertSame(SASSFileType.SASS, types.getFileTypeByFile(open("b.sass").getVirtualFile()));
    assertSame(SCSSFileType.SCSS, types.getFileTypeByFile(open("a.scss").getVirtualFile()));
    byte[] latin = "@charset \"ISO-8859-1\";\na { }".getBytes(StandardCharsets.US_ASCII);
    assertEquals("ISO-8859-1", SCSSFileType.SCSS.getCharset(open("a.scss").getVirtualFile(), latin));
    assertNull(SASSFileType.SASS.getCharset(open("b.sass").getVirtualFile(), "a\n  b: c".getBytes(StandardCharsets.US_ASCII)));
  }

  @Test
  void parsesScssAndSassIntoStubTrees() {
    for (String name : new String[]{"a.scss", "b.sass"}) {
      PsiFile file = open(name);
      assertNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement.class), name);
      assertEquals(name.equals("a.scss") ? SCSS : SASS, file.getText());
    }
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
  void highlightsSass() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(SASSLanguage.INSTANCE, project, open("b.sass").getVirtualFile());
    assertInstanceOf(SASSSyntaxHighlighter.class, highlighter);
    Lexer lexer = highlighter.getHighlightingLexer();
    List<String> keys = new ArrayList<>();
    for (lexer.start("=pad($p)\n  padding: $p\n"); lexer.getTokenType() != null; lexer.advance()) {
      for (var key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(lexer.getTokenText() + ":" + key.getExternalName());
    }
    assertTrue(keys.containsAll(List.of("=:SASS_KEYWORD", "pad:SASS_MIXIN", "$p:SASS_VARIABLE", "padding:CSS.PROPERTY_NAME",
                                        "padding:SASS_PROPERTY_NAME")), keys.toString());
  }

  @Test
  void completesTheSixKinds() {
    assertEquals(List.of("$my-size"), complete("a.scss", "width: my_double($my"));
    assertEquals(List.of("my_double"), complete("a.scss", "width: my_d"));
    assertEquals(List.of("my-box"), complete("a.scss", "@include my-b"));
    // the placeholder and the one '&-two' stands for, each once (however many placeholder names the index holds)
    assertEquals(List.of("ph-one", "ph-one-two"), complete("a.scss", "@extend %ph"));
    // in the nested "font:" block: the font- properties of the scheme, without their "font-"
    List<String> nested = complete("b.sass", "    ");
    assertTrue(nested.containsAll(List.of("family", "size")) && !nested.contains("color") && !nested.contains("font-size"), nested.toString());
    assertEquals(List.of("rule", "media"),
                 CompletionServiceImpl.complete(parse("@media print { .z { @at-root (without: ) { } } }"), 39).stream()
                   .map(LookupElement::getLookupString).filter(s -> !s.equals("all")).collect(Collectors.toList()));
  }

  private static PsiFile parse(String text) {
    return com.intellij.psi.PsiFileFactory.getInstance(project).createFileFromText("z.scss", SCSSFileType.SCSS, text);
  }

  @Test
  void resolvesImportsFunctionsAndSelectors() {
    PsiFile file = open("a.scss");
    List<String> targets = new ArrayList<>();
    PsiTreeUtil.findChildrenOfType(file, PsiElement.class).forEach(e -> {
      for (PsiReference ref : e.getReferences()) {
        PsiElement target = ref.resolve();
        if (target != null) targets.add(e.getText() + "->" + (target instanceof PsiFile ? ((PsiFile)target).getName() : target.getText().split("[ {]")[0]));
      }
    });
    assertTrue(targets.containsAll(List.of("'colors'->_colors.scss", "my_double($my_size)->@function", "ph-one->%ph-one",
                                           "$my_size->$my-size:")), targets.toString());
  }

  @Test
  void findsUsagesWithHyphensAndUnderscoresAlike() {
    SassScssVariableDeclaration size = first(open("a.scss"), SassScssVariableDeclaration.class);
    SassScssFunctionDeclaration function = first(open("a.scss"), SassScssFunctionDeclaration.class);
    assertEquals(List.of("$my_size"), ReferencesSearch.search(size).findAll().stream().map(r -> r.getElement().getText()).collect(Collectors.toList()));
    assertEquals(List.of("my_double($my_size)"), ReferencesSearch.search(function).findAll().stream().map(r -> r.getElement().getText()).collect(Collectors.toList()));
  }

  @Test
  void goesToSymbols() {
    var contributor = (SassScssGotoSymbolContributor)ChooseByNameContributor.SYMBOL_EP_NAME.findExtension(SassScssGotoSymbolContributor.class);
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    List<String> names = new ArrayList<>();
    contributor.processNames(names::add, scope, null);
    assertTrue(names.containsAll(List.of("my_size", "my-size", "$my_size", "$my-size", "%ph_one", "my_box", "my-box")), names.toString());
    List<NavigationItem> items = new ArrayList<>();
    contributor.processElementsWithName("$my-size", items::add, FindSymbolParameters.wrap("", project, false));
    contributor.processElementsWithName("local", items::add, FindSymbolParameters.wrap("", project, false));
    assertEquals(List.of("my-size"), items.stream().map(NavigationItem::getName).collect(Collectors.toList()));
  }

  @Test
  void extensionPointAndRubyBridge() throws Exception {
    assertNotNull(SassExtension.EXTENSION_POINT_NAME.findExtension(CompassSassExtension.class));
    assertTrue(SassExtension.getAppropriateRubyModules().containsAll(List.of("Sass::Script::Functions", "Compass::SassExtensions::Functions")));
    assertEquals(List.of("my_shade(color, amount)"),
                 SassExtension.findExtensionFunctionInfos("my-shade", first(open("a.scss"), SassScssPlaceholderSelector.class), null)
                   .stream().map(Object::toString).collect(Collectors.toList()));
    SassRubyIntegrationHelper helper = SassRubyIntegrationHelper.getInstance();
    assertInstanceOf(SassRubyIntegrationHelperImpl.class, helper);
    Module module = ModuleUtilCore.findModuleForPsiElement(open("a.scss"));
    ProcessOutput output = helper.execScript(module, dir.toString(), "sh", "-c", "echo hi; exit 3");
    assertEquals("hi\n", output.getStdout());
    assertEquals(3, output.getExitCode());
    Registry.get("command.line.execution.timeout").setValue(300);
    try {
      long start = System.currentTimeMillis();
      assertNotEquals(0, helper.execScript(module, null, "sleep", "5").getExitCode());
      assertTrue(System.currentTimeMillis() - start < 4000);
    }
    finally {
      Registry.get("command.line.execution.timeout").resetToDefault();
    }
  }

  @Test
  void namesAreTheSameWithHyphensOrUnderscores() {
    assertTrue(SASSSCSSLangUtil.nameEquals("my-var", "my_var"));
    assertTrue(SASSSCSSLangUtil.nameEquals("a_b-c", "a-b_c"));
    assertFalse(SASSSCSSLangUtil.nameEquals("a-b", "ab"));
    assertFalse(SASSSCSSLangUtil.nameEquals(null, "a"));
    assertEquals("my_var", SASSSCSSLangUtil.normalizeName("my-var"));
    // the index is keyed by the normal form, so either writing finds the declaration
    List<String> found = new ArrayList<>();
    ScssVariablesIndex.process("my_size", project, GlobalSearchScope.allScope(project), d -> found.add(d.getName()));
    assertEquals(List.of("my-size"), found);
  }
}
