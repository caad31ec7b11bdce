package com.jetbrains.python.pytestBdd;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The feature file and the scenario named by @scenario(...) resolve, as the start shows a Python file's references. */
class PyTestBddScenarioReferencesTest {
  /**
   * The sample project is copied into each test's own folder, so files written by one test are
   * never seen by another.
   */
  @Test
  void theScenarioDecoratorsFileAndScenarioOrOutlineResolve(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    Project project = MarketProject.open(market);
    List<String> references = MarketProject.references(MarketProject.psi(project, market.resolve("tests/test_market.py")), PyStringLiteralExpression.class);
    // Each @scenario decorator gives two references in source order: its feature file, then its
    // scenario. An outline resolves to its "Scenario Outline:" line just as a plain scenario
    // resolves to its "Scenario:" line.
    assertEquals(List.of("market.feature -> market.feature", "Buying apples -> Scenario: Buying apples",
                         "market.feature -> market.feature", "Paying -> Scenario Outline: Paying"), references);
  }

  /**
   * Gives the first literal whose value equals the text, and throws when there is none.
   */
  private static PyStringLiteralExpression literal(PsiFile file, String value) {
    return PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class).stream()
      .filter(l -> value.equals(l.getStringValue())).findFirst().orElseThrow();
  }

  @Test
  void pathsResolvePerFolderUnknownScenariosAreErrorsUnlessTheFileIsMissingAndOtherStringsHaveNone(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    // A file at the project root names its feature path with a folder. Each path segment becomes
    // its own reference, so "tests/market.feature" gives "tests" and "market.feature". Neither the
    // scenarios(...) call nor the @given literal appears in the expected list.
    Path file = MarketProject.write(market, "test_root.py", "from pytest_bdd import scenario, scenarios, given\n\n" +
      "scenarios('tests/market.feature')\n\n\n" +
      "@scenario('tests/market.feature', 'Selling')\ndef test_a():\n    pass\n\n\n" +
      "@scenario('tests/gone.feature', 'Buying apples')\ndef test_b():\n    pass\n\n\n" +
      "@given('tests/market.feature')\ndef c():\n    pass\n");
    PsiFile psi = MarketProject.psi(MarketProject.open(market), file);
    assertEquals(List.of("tests -> tests", "market.feature -> market.feature", "Selling -> unresolved",
                         "tests -> tests", "gone.feature -> unresolved", "Buying apples -> unresolved"),
                 MarketProject.references(psi, PyStringLiteralExpression.class));
    PsiReference selling = literal(psi, "Selling").getReferences()[0];
    // The reference is hard only when the feature file resolves, so a scenario missing from an
    // existing file is reported.
    assertFalse(selling.isSoft(), "the feature file is there: an unknown scenario is an error");
    assertTrue(literal(psi, "Buying apples").getReferences()[0].isSoft(), "no feature file: no scenarios to check against");
  }

  @Test
  void nothingResolvesWhereAnotherFrameworkIsPreferred(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    // A module file that prefers behave turns the pytest-bdd references off, so even the sample's
    // own decorators resolve nothing.
    MarketProject.write(market, ".idea/market.iml", "<module version=\"4\"><component name=\"PyBDDFrameworkConfig\">" +
                                                    "<option name=\"preferedFrameworkName\" value=\"behave\" /></component></module>");
    Project project = MarketProject.open(market);
    assertEquals(List.of(), MarketProject.references(MarketProject.psi(project, market.resolve("tests/test_market.py")), PyStringLiteralExpression.class));
  }
}
