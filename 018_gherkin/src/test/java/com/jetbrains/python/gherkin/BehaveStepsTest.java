package com.jetbrains.python.gherkin;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Steps of feature files resolving to behave step definitions, and creating the ones missing, as the start joins them. */
class BehaveStepsTest {
  /**
   * Shared by the tests of the class and opened once; tests that write files use their own folder.
   */
  static Path shop;
  static Project project;

  @BeforeAll
  static void open(@TempDir Path dir) {
    shop = ShopProject.copy(dir);
    project = ShopProject.open(shop);
  }

  @Test
  void stepsResolveToTheirDefinitionsWithParseAndReMatchers() {
    // Keyed by step name; a step that does not resolve maps to null.
    Map<String, String> steps = ShopProject.resolvedSteps(project, shop.resolve("features/basket.feature"));
    assertEquals("@given(\"an empty basket\")", steps.get("an empty basket"));
    assertEquals("@when(\"I add {count:d} apples\")", steps.get("I add 3 apples"));
    // "And" takes the keyword of the step before it; the parse type Number is registered by the file
    assertEquals("@when(\"I add {count:Number} pears\")", steps.get("I add 2 pears"));
    // re matcher (use_step_matcher("re")); the outline's step with the examples' row filled in
    assertEquals("@when(\"I pay (?P<amount>[0-9]+) dollars\")", steps.get("I pay <amount> dollars"));
    assertNull(steps.get("a step nobody wrote"));
  }

  @Test
  void aStepMatchesOnlyDecoratorsOfItsKeywordUnlessTheDecoratorIsStep(@TempDir Path dir) {
    ShopProject.write(dir, "features/steps/s.py", "from behave import given, when, step\n\n\n@when('I wait')\ndef a(context):\n    pass\n\n\n" +
                                                  "@step('anything goes')\ndef b(context):\n    pass\n");
    Path feature = ShopProject.write(dir, "features/k.feature", "Feature: K\n  Scenario: S\n    Given I wait\n    When I wait\n    But I wait\n" +
                                                                "    Then anything goes\n");
    List<String> targets = PsiTreeUtil.findChildrenOfType(ShopProject.psi(ShopProject.open(dir), feature), GherkinStep.class).stream()
      .map(step -> step.getKeyword().getText() + " -> " + (step.getReferences()[0].resolve() == null ? null : step.getReferences()[0].resolve().getText()))
      .toList();
    // Given does not match @when; But takes the keyword of the step before it; @step matches any keyword
    assertEquals(List.of("Given -> null", "When -> @when('I wait')", "But -> @when('I wait')", "Then -> @step('anything goes')"), targets);
  }

  @Test
  void theMatcherComesFromTheFileElseFromEnvironmentTwoFoldersUp(@TempDir Path dir) {
    // environment.py in features/ sets "re" for step files that do not set a matcher themselves.
    // u.py sets "cfparse" for itself.
    ShopProject.write(dir, "features/environment.py", "from behave import use_step_matcher\nuse_step_matcher('re')\n");
    // Java "\\\\d" writes \\d into the Python source, and Python reads that as the regex \d.
    ShopProject.write(dir, "features/steps/r.py", "from behave import given\n\n\n@given('I have (\\\\d+) cats')\ndef a(context, n):\n    pass\n");
    ShopProject.write(dir, "features/steps/u.py", "from behave import given, use_step_matcher\nuse_step_matcher('cfparse')\n\n\n" +
                                                  "@given('I have a dog')\ndef b(context):\n    pass\n");
    Path feature = ShopProject.write(dir, "features/m.feature", "Feature: M\n  Scenario: S\n    Given I have 3 cats\n    Given I have a dog\n");
    Map<String, String> steps = ShopProject.resolvedSteps(ShopProject.open(dir), feature);
    assertEquals("@given('I have (\\\\d+) cats')", steps.get("I have 3 cats"));
    // The plug-in does not know cfparse, so the "dog" step has no definition.
    assertNull(steps.get("I have a dog"), "a matcher behave has but the plug-in does not know makes no step definitions");
  }

  @Test
  void createStepDefinitionMakesAStepsFileForTheFeature(@TempDir Path dir) {
    Path feature = ShopProject.write(dir, "features/pay.feature", "Feature: Pay\n  Scenario Outline: P\n    When I pay <amount> $\n\n" +
                                                                  "    Examples:\n      | amount |\n      | 3      |\n");
    Project opened = ShopProject.open(dir);
    PsiFile featureFile = ShopProject.psi(opened, feature);
    // Takes the first inspection registered for Gherkin as the undefined-step one, so registration
    // order matters.
    LocalInspectionEP undefinedStep = InspectionEngine.inspectionsFor(featureFile.getLanguage()).get(0);
    List<ProblemDescriptor> problems = InspectionEngine.inspect(featureFile, undefinedStep);
    // The one outline step is undefined.
    assertEquals(1, problems.size());
    applyOnDispatchThread(() -> problems.get(0).getFixes()[0].applyFix(opened, problems.get(0)));
    PsiFile created = ShopProject.psi(opened, dir.resolve("features/steps/pay.py"));
    // With no steps file for pay.feature, the fix creates steps/pay.py named after the feature.
    // The file uses the "re" matcher, turns <amount> into (?P<amount>.+) and escapes "$" as \$.
    // The function takes amount as a parameter.
    assertEquals("from behave import *\n\nuse_step_matcher(\"re\")\n\n\n@when(u'I pay (?P<amount>.+) \\\\$')\ndef step_impl(context, amount):\n" +
                 "    raise NotImplementedError(u'STEP: When I pay <amount> $')\n", created.getText());
  }

  @Test
  void createStepDefinitionAddsToTheStepsFileTheFeatureUses(@TempDir Path dir) {
    Path shopCopy = ShopProject.copy(dir);
    Project opened = ShopProject.open(shopCopy);
    PsiFile featureFile = ShopProject.psi(opened, shopCopy.resolve("features/basket.feature"));
    // The first problem in basket.feature is the step nobody wrote.
    ProblemDescriptor problem = InspectionEngine.inspect(featureFile, InspectionEngine.inspectionsFor(featureFile.getLanguage()).get(0)).get(0);
    applyOnDispatchThread(() -> problem.getFixes()[0].applyFix(opened, problem));
    String steps = ShopProject.psi(opened, shopCopy.resolve("features/steps/basket_steps.py")).getText();
    // The new definition is appended to the existing steps file after two blank lines.
    assertTrue(steps.endsWith("\n\n\n@given(u'a step nobody wrote')\ndef step_impl(context):\n" +
                              "    raise NotImplementedError(u'STEP: Given a step nobody wrote')\n"), steps);
  }

  /** Quick fixes run on the event dispatch thread, as the IDE runs them. */
  static void applyOnDispatchThread(Runnable fix) {
    // invokeAndWait wraps a failure of the fix; it is rethrown unchecked so the test fails.
    try {
      javax.swing.SwingUtilities.invokeAndWait(fix);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
