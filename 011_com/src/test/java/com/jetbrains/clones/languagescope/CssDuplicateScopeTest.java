package com.jetbrains.clones.languagescope;

import backend.start.Start;
import com.intellij.ide.plugins.PluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.TreeBackedLighterAST;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.clones.core.DuplicateDetector;
import com.jetbrains.clones.core.LightAstNodeHasher;
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration;
import com.jetbrains.clones.structures.TextClone;
import com.jetbrains.clones.structures.TextFragment;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The CSS scope of the duplicate detector, as the start joins it on the detector's scope point. */
class CssDuplicateScopeTest {
  /**
   * Two rules with the same two-declaration body. "color" starts at 4 and "margin" at 16, offsets
   * the clone test relies on.
   */
  private static final String STYLE = "a { color: red; margin: 0 }\nb { color: red; margin: 0 }\n";
  static Project project;
  static VirtualFile style;
  static CssDuplicateScope scope;

  @BeforeAll
  static void boot(@TempDir Path dir) throws IOException {
    // The file is written before the boot so that it is part of the project's content and can be
    // found below.
    Files.writeString(dir.resolve("style.css"), STYLE);
    project = Start.boot(dir);
    style = LocalFileSystem.getInstance().findFileByPath(dir.resolve("style.css").toString());
    // The scope is taken from the extension point, so every test shares this one instance and its
    // settings.
    List<DuplicateScope> scopes = ExtensionPointName.<DuplicateScope>create("com.jetbrains.clones.languageScope").getExtensionList();
    scope = (CssDuplicateScope)scopes.stream().filter(s -> s instanceof CssDuplicateScope).findFirst().orElseThrow();
  }

  private static LighterAST lightTree(String text) {
    // Parsed in memory only; this file is not part of the booted project.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("a.css", CssFileType.INSTANCE, text);
    return new TreeBackedLighterAST(file.getNode());
  }

  /** The node and all below it, parents first. */
  private static List<LighterASTNode> nodes(LighterAST ast, LighterASTNode node, List<LighterASTNode> result) {
    result.add(node);
    for (LighterASTNode child : ast.getChildren(node)) nodes(ast, child, result);
    return result;
  }

  /** The hashes of the declaration blocks of the text, in order. */
  private static List<Long> blockHashes(String text) {
    LighterAST ast = lightTree(text);
    // The hasher uses the scope's noise, anonymization and normalization rules, so the hashes show
    // what the scope treats as equal.
    LightAstNodeHasher hasher = new LightAstNodeHasher(ast, n -> scope.isNoise(ast, n), t -> scope.isAnonymized(ast, t),
                                                       (h, n, children) -> scope.getNormalizedHash(h, ast, n, children));
    // Parents-first order keeps the blocks in text order, with a nested block right after its
    // parent's.
    return nodes(ast, ast.getRoot(), new ArrayList<>()).stream()
      .filter(n -> n.getTokenType() == CssElementTypes.CSS_DECLARATION_BLOCK).map(n -> hasher.getHashInfo(n).getHash()).toList();
  }

  /** Each group of duplicates the host's "locate duplicates" finds in the folder's files: "file (text)" of each fragment. */
  private static List<List<String>> duplicatesIn(Path folder) {
    // A fresh boot on each call, so files rewritten within a test are read again.
    Project opened = Start.boot(folder);
    List<PsiFile> files = ProjectFileIndex.getInstance(opened).getContentFiles().stream()
      .map(f -> PsiManager.getInstance(opened).findFile(f)).sorted(java.util.Comparator.comparing(PsiFile::getName)).toList();
    List<List<String>> groups = new ArrayList<>();
    for (DuplicateDetector.Duplicate duplicate : new DuplicateDetector(opened).findDuplicates(files)) {
      // The main fragment first, then its duplicates.
      List<TextFragment> fragments = new ArrayList<>(List.of(duplicate.getClone().getMain()));
      fragments.addAll(duplicate.getClone().getDuplicates());
      groups.add(fragments.stream().map(f -> {
        String text = PsiManager.getInstance(opened).findFile(f.getFile()).getText();
        return f.getFile().getName() + " (" + f.getRange().substring(text) + ")";
      }).toList());
    }
    return groups;
  }

  /**
   * Ten declarations, each ending in a semicolon; ten is the smallest size, so nine do not count.
   */
  private static final String BODY = "color: red; margin: 0; padding: 1px; top: 0; left: 0; width: 1px; height: 5px; display: block; position: absolute; z-index: 2;";

  @Test
  void locatesARulesetBodyThatTwoFilesShare(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("one.css"), ".a {\n  " + BODY + "\n}\n");
    Files.writeString(dir.resolve("two.css"), "/* two */\n.b { " + BODY + " }\n");
    Files.writeString(dir.resolve("three.css"), ".c { color: green; }\n");
    // The whole blocks, braces included, match although their spacing differs. three.css shares
    // nothing.
    String one = "{\n  " + BODY + "\n}", two = "{ " + BODY + " }";
    assertEquals(List.of(List.of("one.css (" + one + ")", "two.css (" + two + ")")), duplicatesIn(dir));
  }

  @Test
  void findsSharedRunsOfDeclarationsOfTheSmallestSizeAndUp(@TempDir Path dir) throws IOException {
    // The shared run is found inside larger blocks and extended to its semicolon; the whole blocks differ.
    Files.writeString(dir.resolve("one.css"), ".a { right: 0; " + BODY + " font-size: 3px; }\n.d { color: red; margin: 0; }\n");
    // The body is followed by a declaration without a semicolon. The two-declaration rules .d and
    // .e are below the smallest size and form no group.
    Files.writeString(dir.resolve("two.css"), ".b { " + BODY + " bottom: 1px }\n.e { color: red; margin: 0; }\n");
    assertEquals(List.of(List.of("one.css (" + BODY + ")", "two.css (" + BODY + ")")), duplicatesIn(dir));
    // nine shared declarations are less than the scope's smallest size
    String nine = BODY.substring(0, BODY.lastIndexOf(" z-index"));
    Files.writeString(dir.resolve("one.css"), ".a { " + nine + " }\n");
    Files.writeString(dir.resolve("two.css"), ".b { " + nine + " }\n");
    assertEquals(List.of(), duplicatesIn(dir));
  }

  @Test
  void isJoinedOnTheScopePointByTheStart() {
    PluginDescriptorImpl part = PluginManagerCore.getLoadedPlugins().stream()
      .filter(p -> p.getPluginId().getIdString().equals("011_com")).findFirst().orElseThrow();
    // Exactly one registration, without a failure, and it is the same instance the extension point
    // gave.
    assertEquals(1, part.getRegistrations().size());
    assertNull(part.getRegistrations().get(0).getFailure());
    assertSame(scope, part.getRegistrations().get(0).getInstance());
  }

  @Test
  void indexesTheFileWeighingDeclarationsAndSplittingOnlyBlocks() {
    LighterAST ast = lightTree(STYLE);
    // Only the file root is indexed, not each rule.
    assertEquals(List.of(ast.getRoot()), scope.findIndexedElements(ast));
    int weight = 0;
    Set<IElementType> separable = new HashSet<>();
    for (LighterASTNode node : nodes(ast, ast.getRoot(), new ArrayList<>())) {
      // Two blocks of two declarations give 4, so only declarations carry weight.
      weight += scope.weightOf(ast, node);
      if (!scope.isInseparableAsDuplicate(ast, node)) separable.add(node.getTokenType());
    }
    assertEquals(4, weight);
    assertEquals(Set.of(CssElementTypes.CSS_DECLARATION_BLOCK), separable);
  }

  @Test
  void hashesBlocksWithoutNoiseAndDeclarationOrder() {
    // Blocks 1 and 5 (unclosed, with an empty error node) equal block 0; a nested rule (3) counts.
    List<Long> hashes = blockHashes("a { color: red !important; margin: 0 }\nb {margin:0;/* c */ color : RED ! Important;}\n"
                                    + "c { color: red !important; margin: 1 }\nd { color: red !important; margin: 0; i { top: 0 } }\n"
                                    + "e { color: red !important; margin: 0");
    assertEquals(6, hashes.size());
    assertEquals(hashes.get(0), hashes.get(1));
    assertEquals(hashes.get(0), hashes.get(5));
    assertNotEquals(hashes.get(0), hashes.get(2));
    assertNotEquals(hashes.get(0), hashes.get(3));
  }

  @Test
  void anonymizesNamesAndValuesBySettings() {
    CssDuplicatesIndexConfiguration settings = (CssDuplicatesIndexConfiguration)scope.getIndexConfiguration();
    String text = "a { color: red }\nb { color: blue }\nc { background: red }";
    // The scope is shared, so the finally block puts the settings back for the other tests.
    try {
      List<Long> kept = blockHashes(text);
      // Without anonymization all three blocks differ.
      assertEquals(3, kept.stream().distinct().count());
      settings.setAnonymizeValues(true);
      // With values anonymized, red and blue match, but color and background still differ.
      List<Long> values = blockHashes(text);
      assertEquals(values.get(0), values.get(1));
      assertNotEquals(values.get(0), values.get(2));
      // Values are turned off first so only names are anonymized.
      settings.setAnonymizeValues(false);
      settings.setAnonymizeNames(true);
      // With names anonymized, "color: red" matches "background: red" but not "color: blue".
      List<Long> names = blockHashes(text);
      assertEquals(names.get(0), names.get(2));
      assertNotEquals(names.get(0), names.get(1));
    }
    finally {
      settings.setAnonymizeNames(false);
      settings.setAnonymizeValues(false);
    }
  }

  @Test
  void extendsACloneToTheNextSemicolon() {
    int a = STYLE.indexOf("color"), b = STYLE.lastIndexOf("color");
    // Both ranges cover "color: red", ten characters, with the semicolon just after them.
    TextClone clone = new TextClone(new TextFragment(style, new TextRange(a, a + 10)), List.of(new TextFragment(style, new TextRange(b, b + 10))));
    TextClone extended = scope.processDuplicate(project, clone);
    assertEquals("color: red;", extended.getMain().getRange().substring(STYLE));
    // Each fragment grows by one character to take the semicolon.
    assertEquals(new TextRange(b, b + 11), extended.getDuplicates().get(0).getRange());
    // a clone ending at the last declaration of a block has no semicolon to take
    int m = STYLE.indexOf("margin");
    // The range 4 to 25 ends right after "margin: 0", before " }".
    TextClone last = new TextClone(new TextFragment(style, new TextRange(a, m + 9)), List.of());
    // With nothing to extend, the same clone object comes back.
    assertSame(last, scope.processDuplicate(project, last));
  }

  @Test
  void settingsPanelsReadAndWriteTheConfiguration() {
    CssDuplicatesIndexConfiguration settings = (CssDuplicatesIndexConfiguration)scope.getIndexConfiguration();
    CssDuplicatesConfigurable configurable = (CssDuplicatesConfigurable)scope.createIndexConfigurable();
    assertEquals("Style Sheets", configurable.getDisplayName());
    assertNotNull(configurable.createComponent());
    // A reset loads the panel from the settings, so nothing counts as modified.
    configurable.reset();
    assertFalse(configurable.isModified());
    configurable.anonymizeValues.setSelected(true);
    assertTrue(configurable.isModified());
    configurable.anonymizeNames.setSelected(true);
    try {
      configurable.apply();
      assertTrue(settings.getAnonymizeValues());
      assertTrue(settings.getAnonymizeNames());
      // A change in the settings reaches the panel only through reset.
      settings.setAnonymizeValues(false);
      configurable.reset();
      assertFalse(configurable.anonymizeValues.isSelected());
      assertTrue(configurable.anonymizeNames.isSelected());
    }
    finally {
      settings.setAnonymizeNames(false);
      settings.setAnonymizeValues(false);
    }

    CommonDuplicateInspectionConfiguration state = (CommonDuplicateInspectionConfiguration)scope.createDefaultConfiguration();
    // The default configuration's smallest size is 10.
    JSpinner spinner = spinnerOf(scope.createConfigurationPanel(state));
    assertEquals(10, spinner.getValue());
    // The spinner writes straight into the state object.
    spinner.setValue(20);
    assertEquals(20, state.getMinSize());
    // Built with false, the spinner shows the stored 30 but is disabled.
    JSpinner disabled = spinnerOf(scope.createConfigurationPanel(new CommonDuplicateInspectionConfiguration(30, false)));
    assertEquals(30, disabled.getValue());
    assertFalse(disabled.isEnabled());
  }

  private static JSpinner spinnerOf(JPanel panel) {
    // Only direct children of the panel are searched.
    for (java.awt.Component c : panel.getComponents()) if (c instanceof JSpinner) return (JSpinner)c;
    throw new AssertionError("no spinner");
  }
}
