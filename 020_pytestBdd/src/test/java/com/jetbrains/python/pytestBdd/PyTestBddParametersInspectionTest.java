package com.jetbrains.python.pytestBdd;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The step parameters inspection leaves out the parameters that are fixtures, as the start runs Python's inspections. */
class PyTestBddParametersInspectionTest {
  private static List<String> messages(PsiFile file) {
    // The inspection is found by its short name, and the call throws when it is not registered.
    LocalInspectionEP inspection = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(ep -> "PyBDDParametersInspection".equals(ep.shortName)).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, inspection).stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).toList();
  }

  @Test
  void fixtureParametersAreNotStepParameters(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    // In the appended step, basket and request are fixtures and raise nothing; number is misnamed,
    // and unknown matches no argument.
    Path file = MarketProject.write(market, "tests/test_market.py", MarketProject.read(market.resolve("tests/test_market.py")) +
      "\n\n@when(parsers.parse('I drop {count:d} apples'))\ndef drop(basket, request, number, unknown):\n    pass\n");
    assertEquals(List.of("number: Parameter 'number' should be named 'count'", "unknown: Step definition has no argument for parameter 'unknown'"),
                 messages(MarketProject.psi(MarketProject.open(market), file)));
  }
}
