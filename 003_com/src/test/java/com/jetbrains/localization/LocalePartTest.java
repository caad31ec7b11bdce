package com.jetbrains.localization;

import backend.start.Start;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.spellchecker.inspections.Splitter;
import com.intellij.spellchecker.tokenizer.LanguageSpellchecking;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import com.jetbrains.localization.psi.impl.LocaleFile;
import com.jetbrains.localization.psi.impl.LocaleLocation;
import com.jetbrains.localization.validation.LocaleAnnotatingVisitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The PO part's jobs, run through the registries the start fills from its descriptor. */
class LocalePartTest {
  /**
   * Each entry on the '#:' line tests one case: a match, a folder that does not exist, a line past
   * the end, a name two files share, and a suffix that is no number. The msgstr spans two string
   * lines and the second section is plural.
   */
  private static final String MESSAGES = "# a translator comment\n"
                                         + "#: ui/menu.po:2 lib/ui/menu.po:1 ui/menu.po:40 menu.po ui/menu.po:x\n"
                                         + "msgctxt \"menu\"\n"
                                         + "msgid \"Open\"\n"
                                         + "msgstr \"\"\n\"\\\"Öffnen\\\"\"\n"
                                         + "\n"
                                         + "msgid \"file\"\n"
                                         + "msgid_plural \"files\"\n"
                                         + "msgstr[0] \"Datei\"\n"
                                         + "msgstr[1] \"Dateien\"\n";
  private static final String MENU = "msgid \"x\"\nmsgstr \"y\"\n";
  /**
   * Static, so all tests share one folder, filled once in boot.
   */
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(dir.resolve("messages.po"), MESSAGES);
    // The same file in two folders makes a bare "menu.po" ambiguous.
    for (String folder : new String[]{"ui", "other"}) {
      Files.createDirectories(dir.resolve(folder));
      Files.writeString(dir.resolve(folder).resolve("menu.po"), MENU);
    }
    // The files exist before the project is booted on the folder.
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  private static PsiFile parse(String text) {
    // Parsed from text alone, with no file on disk.
    return PsiFileFactory.getInstance(project).createFileFromText("test.po", LocaleFileType.INSTANCE, text);
  }

  private static void walk(PsiElement root, Consumer<PsiElement> action) {
    root.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        action.accept(element);
        super.visitElement(element);
      }
    });
  }

  /** The file's top-level nodes (sections with their lines and errors), white space and comments left out. */
  private static String structure(PsiFile file) {
    StringJoiner result = new StringJoiner(" | ");
    for (ASTNode node = file.getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      // White space and comments are left out at both levels.
      if (node.getPsi() instanceof PsiWhiteSpace || node.getPsi() instanceof PsiComment) continue;
      // Tokens outside any section, as those skipped in recovery, show as their type.
      if (node.getElementType() != LocaleElementTypes.SECTION) { result.add(node.getElementType().toString()); continue; }
      StringJoiner lines = new StringJoiner(", ", "SECTION[", "]");
      for (ASTNode line = node.getFirstChildNode(); line != null; line = line.getTreeNext()) {
        PsiElement psi = line.getPsi();
        // Errors show with their message, so the tests check the parser's wording.
        if (psi instanceof PsiErrorElement) lines.add("error: " + ((PsiErrorElement)psi).getErrorDescription());
        else if (!(psi instanceof PsiWhiteSpace || psi instanceof PsiComment)) lines.add(line.getElementType().toString());
      }
      result.add(lines.toString());
    }
    return result.toString();
  }

  @Test
  void poAndPotFilesAreLocaleFiles() {
    assertTrue(FileTypeFactory.FILE_TYPE_FACTORY_EP.getExtensionList().stream().anyMatch(f -> f instanceof LocaleFileTypeFactory));
    assertSame(LocaleFileType.INSTANCE, FileTypeManager.getInstance().getFileTypeByFileName("messages.po"));
    assertSame(LocaleFileType.INSTANCE, FileTypeManager.getInstance().getFileTypeByFileName("template.pot"));
  }

  @Test
  void parsesSectionsIntoTheirLines() {
    PsiFile file = open("messages.po");
    assertInstanceOf(LocaleFile.class, file);
    // The tree keeps the text exactly.
    assertEquals(MESSAGES, file.getText());
    // Five LOCATION entries, one per path; the continued msgstr is still one STR_LINE.
    assertEquals("SECTION[LOCATION_PREFIX, LOCATION, LOCATION, LOCATION, LOCATION, LOCATION, CTXT_LINE, ID_LINE, STR_LINE]"
                 + " | SECTION[ID_LINE, PLURAL_ID_LINE, STR_LINE, STR_LINE]", structure(file));
    List<PsiElement> strLineStrings = new ArrayList<>();
    walk(file, e -> {
      if (e.getNode().getElementType() == LocaleElementTypes.STRING_LITERAL_EXPRESSION
          && e.getParent().getNode().getElementType() == LocaleElementTypes.STR_LINE) strLineStrings.add(e);
    });
    // The two strings of the continued msgstr, then the two plural ones.
    assertEquals("\"\" \"\\\"Öffnen\\\"\" \"Datei\" \"Dateien\"", String.join(" ", strLineStrings.stream().map(PsiElement::getText).toList()));
  }

  @Test
  @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)  // a parser that makes no progress loops forever
  void recoversFromBrokenSections() {
    // a section that stops at the next msgid leaves that msgid to the next section
    assertEquals("SECTION[ID_LINE, error: Msgstr keyword without index expected] | SECTION[ID_LINE, STR_LINE]",
                 structure(parse("msgid \"a\"\nmsgid \"b\"\nmsgstr \"B\"\n")));
    // a section without msgid: its tokens are skipped up to the next msgid
    assertEquals("SECTION[error: Msgid keyword expected] | MSGSTR_KEYWORD | STRING_LITERAL | SECTION[ID_LINE, STR_LINE]",
                 structure(parse("msgstr \"x\"\n\nmsgid \"c\"\nmsgstr \"C\"\n")));
    // an unknown word is an error token, where skipping stops too
    assertEquals("SECTION[error: Msgid keyword expected] | MSGSTR_KEYWORD | STRING_LITERAL"
                 + " | SECTION[error: Msgid keyword expected] | ERROR | MSGSTR_KEYWORD | STRING_LITERAL | SECTION[ID_LINE, STR_LINE]",
                 structure(parse("msgstr \"x\" bogus msgstr \"y\"\nmsgid \"c\"\nmsgstr \"C\"\n")));
    // msgid_plural wants indexed msgstr lines; a keyword without its string
    assertEquals("SECTION[ID_LINE, PLURAL_ID_LINE, error: Msgstr keyword with index expected] | MSGSTR_KEYWORD | STRING_LITERAL"
                 + " | SECTION[MSGID_KEYWORD, error: String literal expected, error: Msgid keyword expected] | MSGSTR_KEYWORD | STRING_LITERAL",
                 structure(parse("msgid \"p\"\nmsgid_plural \"ps\"\nmsgstr \"x\"\n\nmsgid\nmsgstr \"y\"\n")));
  }

  @Test
  void highlightsTokensAndTheColorPageShowsEveryKey() {
    SyntaxHighlighterFactory factory = SyntaxHighlighterFactory.LANGUAGE_FACTORY.allForLanguage(LocaleLanguage.INSTANCE).stream()
      .filter(f -> f instanceof LocaleHighlighterFactory).findFirst().orElseThrow();
    SyntaxHighlighter highlighter = factory.getSyntaxHighlighter(project, null);
    List<String> keys = new ArrayList<>();
    Lexer lexer = highlighter.getHighlightingLexer();
    // The text ends in an unclosed string; white space gives no key.
    for (lexer.start("#: a.c:1\nmsgstr[2] \"x"); lexer.getTokenType() != null; lexer.advance()) {
      for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(key.getExternalName());
    }
    // Both the '#:' and its entry are highlighted as comments.
    assertEquals(List.of("LOCALE.LINE_COMMENT", "LOCALE.LINE_COMMENT", "LOCALE.MSGSTR_PLURAL_KEYWORD", "LOCALE.STRING_LITERAL"), keys);

    ColorSettingsPage page = ColorSettingsPage.EP_NAME.findExtensionOrFail(LocaleColorsPage.class);
    Set<TextAttributesKey> shown = new HashSet<>();
    Lexer demo = page.getHighlighter().getHighlightingLexer();
    for (demo.start(page.getDemoText()); demo.getTokenType() != null; demo.advance()) {
      shown.addAll(List.of(page.getHighlighter().getTokenHighlights(demo.getTokenType())));
    }
    // Every one of the seven keys must occur in the demo text.
    assertEquals(7, page.getAttributeDescriptors().length);
    for (AttributesDescriptor d : page.getAttributeDescriptors()) assertTrue(shown.contains(d.getKey()), d.getDisplayName());
  }

  @Test
  void reportsStringsWithoutClosingQuote() {
    Annotator annotator = LanguageAnnotators.INSTANCE.allForLanguage(LocaleLanguage.INSTANCE).stream()
      .filter(a -> a instanceof LocaleAnnotatingVisitor).findFirst().orElseThrow();
    // Three unclosed strings: one before a msgid line, a lone quote followed by a blank line, and
    // one at the end of the file; "ok" is closed and not reported.
    String text = "msgid \"ok\"\nmsgstr \"open\nmsgid \"lone\"\nmsgstr \"\n\nmsgid \"end\"\nmsgstr \"";
    PsiFile file = parse(text);
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    walk(file, e -> annotator.annotate(e, holder));
    List<String> marks = new ArrayList<>();
    // Each mark shows as its message and the text it covers.
    for (Annotation a : holder) marks.add(a.getMessage() + " on " + a.getTextRange().substring(text));
    // a lone quote is reported too, followed by new lines or at the end of the file
    assertEquals(List.of("Missing closing quote [\"] on \"open\n", "Missing closing quote [\"] on \"\n\n", "Missing closing quote [\"] on \""), marks);
  }

  @Test
  void spellchecksOnlyStringLiterals() {
    SpellcheckingStrategy strategy = LanguageSpellchecking.INSTANCE.forLanguage(LocaleLanguage.INSTANCE);
    List<String> words = new ArrayList<>();
    // The misspelled words in the comment and the location line must not be reported.
    walk(parse("# Commment\n#: src/mian.c:1\nmsgid \"Helo wrld\"\nmsgstr \"\"\n"), e -> {
      @SuppressWarnings("unchecked") Tokenizer<PsiElement> tokenizer = strategy.getTokenizer(e);
      tokenizer.tokenize(e, new TokenConsumer() {
        @Override
        public void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange range, Splitter splitter) {
          splitter.split(text, range, r -> words.add(r.substring(text)));
        }
      });
    });
    assertEquals(List.of("Helo", "wrld"), words);
  }

  @Test
  void resolvesLocationsToFileAndLine() {
    List<LocaleLocation> locations = new ArrayList<>();
    walk(open("messages.po"), e -> { if (e instanceof LocaleLocation) locations.add((LocaleLocation)e); });
    assertEquals("ui/menu.po", locations.get(0).getFile());
    assertEquals(2, locations.get(0).getLineNumber());

    // line 2 (PO lines start at 1) of ui/menu.po, not of other/menu.po
    PsiReference first = locations.get(0).getReference();
    PsiElement target = first.resolve();
    assertEquals("msgstr", target.getText());
    assertEquals(dir.resolve("ui/menu.po").toString(), target.getContainingFile().getVirtualFile().getPath());
    assertTrue(first.isReferenceTo(target));
    // the folders of the path must match
    assertNull(locations.get(1).getReference().resolve());
    // a line past the end gives the file
    assertSame(open("ui/menu.po"), locations.get(2).getReference().resolve());
    // a path that several files match resolves to none of them
    assertEquals(2, ((PsiPolyVariantReference)locations.get(3).getReference()).multiResolve(false).length);
    assertNull(locations.get(3).getReference().resolve());
    // a suffix that is not a number belongs to the path
    assertEquals("ui/menu.po:x", locations.get(4).getFile());
  }
}
