package com.jetbrains.python.pytestBdd;

import backend.start.RunVerb;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import com.jetbrains.python.testing.PyTestConfiguration;
import com.jetbrains.python.testing.PythonTestConfigurationType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Running a scenario of a feature file picks the stored pytest configuration of its @scenario test and runs it with pytest-bdd. */
class PyTestBddRunTest {
  @Test
  void runningAScenarioPicksTheStoredPytestConfigurationOfItsTest(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    Project project = MarketProject.open(market);
    Path feature = market.resolve("tests/market.feature");
    // The offset of the step's text selects the scenario that holds it.
    String output = MarketProject.printed(() -> RunVerb.run(project, feature, MarketProject.offset(feature, "I buy 3 apples"), null));
    assertTrue(output.contains("Stored run configuration .run/pytest buying apples.run.xml picked by com.jetbrains.python.testing.PyTestsConfigurationProducer"), output);
    assertTrue(output.contains("tests/test_market.py::test_buying_apples PASSED"), output);
    assertTrue(output.contains("1 passed"), output);
    // endsWith checks that nothing is printed after the exit line.
    assertTrue(output.endsWith("Process finished with exit code 0\n"), output);
  }

  private static boolean selected(Project project, PyTestConfiguration configuration, Path feature, String text) {
    PsiFile file = MarketProject.psi(project, feature);
    // The context is built from the element at the text's first occurrence.
    return PyTestBDDConfigurationSelector.INSTANCE.isFromContext(configuration, new ConfigurationContext(file.findElementAt(MarketProject.offset(feature, text))));
  }

  @Test
  void aConfigurationIsTheScenariosWhenItsFunctionOrModulesFirstScenarioNamesItAndAFeatureFileOfThatName(@TempDir Path dir) {
    Path market = MarketProject.copy(dir);
    // A feature file with the same name in another folder.
    MarketProject.write(market, "other/market.feature", "Feature: M\n  Scenario: Buying apples\n    Given an empty basket\n");
    // test_named's first scenario is 'Selling', so test_y's 'Buying apples' is not its first.
    MarketProject.write(market, "tests/test_named.py", "from pytest_bdd import scenario\n\n\n@scenario('market.feature', 'Selling')\ndef test_x():\n" +
                                                       "    pass\n\n\n@scenario('market.feature', 'Buying apples')\ndef test_y():\n    pass\n");
    Project project = MarketProject.open(market);
    Path feature = market.resolve("tests/market.feature");
    PyTestConfiguration configuration = (PyTestConfiguration)PythonTestConfigurationType.getInstance().getPyTestFactory().createTemplateConfiguration(project);
    // test_paying is the test of the outline.
    configuration.getTarget().setTarget("tests.test_market.test_paying");
    assertFalse(selected(project, configuration, feature, "I buy 3"));
    assertFalse(selected(project, configuration, feature, "I pay"), "an outline is no scenario: its test is not picked");
    configuration.getTarget().setTarget("tests.test_market");
    assertTrue(selected(project, configuration, feature, "I buy 3"), "a module's first scenario");
    assertTrue(selected(project, configuration, market.resolve("other/market.feature"), "Given"), "only the file's name is compared");
    configuration.getTarget().setTarget("tests.test_named");
    assertFalse(selected(project, configuration, feature, "I buy 3"), "only a module's first scenario counts");
    // A path target names the test file itself.
    configuration.getTarget().setTargetType(PyRunTargetVariant.PATH);
    configuration.getTarget().setTarget(market.resolve("tests/test_market.py").toString());
    assertTrue(selected(project, configuration, feature, "I buy 3"));
    assertFalse(selected(project, configuration, feature, "Feature"), "outside any scenario");
    // A custom target is never selected.
    configuration.getTarget().setTargetType(PyRunTargetVariant.CUSTOM);
    assertFalse(selected(project, configuration, feature, "I buy 3"));
  }
}
