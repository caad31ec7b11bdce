package com.jetbrains.python.pytestBdd;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Steps of feature files resolving to pytest-bdd step definitions, with the parsers' matchers and the outline processor. */
class PyTestBddStepsTest {
  static Path market;
  static Project project;

  @BeforeAll
  static void open(@TempDir Path dir) {
    market = MarketProject.copy(dir);
    project = MarketProject.open(market);
  }

  /** Each step's text and the first line of what it resolves to (null when unresolved). */
  static Map<String, String> resolvedSteps(Project opened, Path feature) {
    // Insertion order follows the steps in the file. Two steps with the same text keep only the
    // later one's target. Each step is taken to have at least one reference.
    Map<String, String> result = new LinkedHashMap<>();
    for (GherkinStep step : PsiTreeUtil.findChildrenOfType(MarketProject.psi(opened, feature), GherkinStep.class)) {
      PsiElement target = step.getReferences()[0].resolve();
      result.put(step.getStepName(), target == null ? null : target.getText());
    }
    return result;
  }

  @Test
  void stepsResolveThroughParseCfparseAndReMatchersAndOutlineRows() {
    Map<String, String> steps = resolvedSteps(project, market.resolve("tests/market.feature"));
    // A target's text starts at the decorator, so each expected value names the matcher that took
    // the step.
    assertEquals("@given(parsers.parse(\"an empty basket\"), target_fixture=\"basket\")", steps.get("an empty basket"));
    assertEquals("@when(parsers.parse(\"I buy {count:d} apples\"))", steps.get("I buy 3 apples"));
    assertEquals("@when(parsers.re(r\"I buy (?P<count>\\d+) pears\"), converters={\"count\": int})", steps.get("I buy 2 pears"));
    assertEquals("@then(parsers.cfparse(\"the basket holds {total:d} fruits\"))", steps.get("the basket holds 5 fruits"));
    // The outline step keeps its <amount> and <count> placeholders and still resolves to the parse
    // pattern through the outline processor.
    assertEquals("@when(parsers.parse(\"I pay {amount:d} dollars for {count:d} apples\"), target_fixture=\"change\")",
                 steps.get("I pay <amount> dollars for <count> apples"));
    assertNull(steps.get("a step nobody wrote"));
  }

  @Test
  void plainStepsResolveOnlyWithOutlineParametersWhichMatchLazily(@TempDir Path dir) {
    // A fresh folder is not the sample project, so this module file selects pytest-bdd; without it
    // nothing in the folder would resolve.
    MarketProject.write(dir, ".idea/d.iml", "<module version=\"4\"><component name=\"PyBDDFrameworkConfig\">" +
                                            "<option name=\"preferedFrameworkName\" value=\"pytest-bdd\" /></component></module>");
    MarketProject.write(dir, "test_o.py", "from pytest_bdd import given, then\n\n\n@then('I get <change> back for <more>')\ndef a(change, more):\n    pass\n\n\n" +
                                          "@given('a plain step')\ndef b():\n    pass\n");
    Path feature = MarketProject.write(dir, "o.feature", "Feature: O\n  Scenario Outline: P\n    Then I get <change> back for <more>\n" +
                                                         "    Given a plain step\n\n    Examples:\n      | change | more |\n      | 2 back for | 3 |\n");
    Map<String, String> steps = resolvedSteps(MarketProject.open(dir), feature);
    assertEquals("@then('I get <change> back for <more>')", steps.get("I get <change> back for <more>"));
    // a plain string without outline parameters has no matcher and no processor, so no expression to match
    assertNull(steps.get("a plain step"));
  }

  private static PyDecorator decorator(PsiFile file, String function) {
    for (PyFunction f : PsiTreeUtil.findChildrenOfType(file, PyFunction.class)) {
      if (function.equals(f.getName())) return f.getDecoratorList().getDecorators()[0];
    }
    throw new IllegalArgumentException(function);
  }

  @Test
  void onlyReStepsQualifyWhereARegularExpressionMustBeUsed() {
    PsiFile steps = MarketProject.psi(project, market.resolve("tests/test_market.py"));
    TypeEvalContext context = TypeEvalContext.deepCodeInsight(project);
    // All three are step definitions. When a regular expression is required, only buy_pears
    // qualifies, because only its matcher is parsers.re.
    for (String function : List.of("buy_apples", "buy_pears", "basket_holds")) {
      assertTrue(PyTestBDDExtensionPoint.INSTANCE.isStepDefinition(decorator(steps, function), false, context), function);
      assertEquals(function.equals("buy_pears"), PyTestBDDExtensionPoint.INSTANCE.isStepDefinition(decorator(steps, function), true, context), function);
    }
  }

  private static PyType parameterType(PsiFile file, String function, String parameter) {
    for (PyNamedParameter p : PsiTreeUtil.findChildrenOfType(file, PyNamedParameter.class)) {
      if (parameter.equals(p.getName()) && function.equals(PsiTreeUtil.getParentOfType(p, PyFunction.class).getName())) {
        return TypeEvalContext.deepCodeInsight(file.getProject()).getType(p);
      }
    }
    throw new IllegalArgumentException(function + "(" + parameter + ")");
  }

  @Test
  void customTypesComeFromTheReStepsConvertersTheParseCallsExtraTypesAndTheScenariosExampleConverters(@TempDir Path dir) {
    // The re step's converters map count to int, so the parameter is typed int instead of str.
    assertEquals("int", parameterType(MarketProject.psi(project, market.resolve("tests/test_market.py")), "buy_pears", "count").getName());
    MarketProject.write(dir, ".idea/d.iml", "<module version=\"4\"><component name=\"PyBDDFrameworkConfig\">" +
                                            "<option name=\"preferedFrameworkName\" value=\"pytest-bdd\" /></component></module>");
    Path file = MarketProject.write(dir, "test_t.py", "from pytest_bdd import scenario, given, when, then, parsers\n\n\n" +
      "@scenario('t.feature', 'T', example_converters={'n': float})\ndef test_t():\n    pass\n\n\n" +
      "@given(parsers.re(r'(?P<n>\\d+) cats'))\ndef a(n):\n    pass\n\n\n" +
      "@when(parsers.parse('{n:Cats} dogs', extra_types={'Cats': bool}), converters={'Cats': int})\ndef b(n):\n    pass\n\n\n" +
      "@then('I see <n>')\ndef c(n):\n    pass\n");
    PsiFile psi = MarketProject.psi(MarketProject.open(dir), file);
    // An re group with no converter stays str.
    assertEquals("str", parameterType(psi, "a", "n").getName());
    // The converters' 'Cats' key names no parameter. b's n therefore takes bool from the parse
    // call's extra_types.
    assertEquals("bool", parameterType(psi, "b", "n").getName());
    // A plain step's <n> takes its type from the scenario's example_converters, which here is
    // float.
    assertEquals("float", parameterType(psi, "c", "n").getName());
  }
}
