package com.jetbrains.python.gherkin;

import backend.start.RunVerb;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizer;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;
import com.jetbrains.python.gherkin.lettuce.PyLettuceJvmExtensionPoint;
import com.jetbrains.python.PythonHelper;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.psi.PsiFile;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Running features and scenarios with behave and lettuce from stored run configurations and from their producers. */
class BddRunTest {
  /**
   * Shared by the tests of the class and opened once. Tests that change settings work on their own
   * copy.
   */
  static Path shop;
  static Project project;

  @BeforeAll
  static void open(@TempDir Path dir) {
    shop = ShopProject.copy(dir);
    project = ShopProject.open(shop);
  }

  @Test
  void aStoredBehaveConfigurationRunsItsScenarioWithBehave() {
    // Runs the stored configuration file itself, with offset -1 rather than a place in a feature.
    String output = ShopProject.printed(() -> RunVerb.run(project, shop.resolve(".run/Behave adding apples.run.xml"), -1, null));
    assertTrue(output.contains("  Scenario: Adding apples\n    Given an empty basket ... passed\n"), output);
    assertTrue(output.contains("1 scenario passed, 0 failed, 2 skipped\n"), output);
    assertTrue(output.endsWith("Process finished with exit code 0\n"), output);
  }

  @Test
  void aScenarioRunsFromWhereTheUserAsks() {
    Path feature = shop.resolve("features/basket.feature");
    String output = ShopProject.printed(() -> RunVerb.run(project, feature, ShopProject.offset(feature, "I pay", 0), null));
    // The printed XML shows the producer named the configuration after the file and the scenario
    // at the caret. SCENRAIO_NAMES is the stored attribute name as spelled.
    assertTrue(output.contains("<configuration name=\"basket.feature:Paying\" type=\"PyBehaveRunConfigurationType\" factoryName=\"Behave\">"), output);
    assertTrue(output.contains("<SCENRAIO_NAMES value=\"Paying\" />"), output);
    // the outline's scenario runs, and fails where the parameters inspection finds the step function lacks a parameter
    assertTrue(output.contains("  Scenario Outline: Paying -- @1.1"), output);
    assertTrue(output.contains("TypeError: step_receipt() got an unexpected keyword argument 'total'"), output);
    assertTrue(output.contains("0 scenarios passed, 1 failed, 2 skipped\n"), output);
  }

  @Test
  void aFolderOfFeaturesRunsWithBehave() {
    String output = ShopProject.printed(() -> RunVerb.run(project, shop.resolve("features"), -1, null));
    assertTrue(output.contains("<configuration name=\"features\" type=\"PyBehaveRunConfigurationType\" factoryName=\"Behave\">"), output);
    // The folder runs all three scenarios: one passes and two fail.
    assertTrue(output.contains("1 scenario passed, 2 failed, 0 skipped\n"), output);
  }

  @Test
  void lettuceRunsTheSameWayAndSaysItIsMissing() {
    String output = ShopProject.printed(() -> RunVerb.run(project, shop.resolve(".run/Lettuce basket.run.xml"), -1, null));
    // lettuce is not installed for the interpreter, so the run reports it and exits with 1.
    assertTrue(output.contains("lettuce is missing"), output);
    assertTrue(output.endsWith("Process finished with exit code 1\n"), output);
  }

  /** The configuration the producer of the type makes for the element at the text of the feature. */
  private static PyBDDRunConfiguration<?> produced(Project opened, Path feature, String typeId, String text) {
    PsiFile file = ShopProject.psi(opened, feature);
    // With no text the context is the whole file; otherwise it is the element at the text's first
    // occurrence.
    ConfigurationContext context = new ConfigurationContext(text == null ? file : file.findElementAt(ShopProject.offset(feature, text, 0)));
    for (RunConfigurationProducer<?> producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
      // The first producer of the type decides. A producer that declines returns null, which casts
      // to null.
      if (producer.getConfigurationFactory().getType().getId().equals(typeId)) return (PyBDDRunConfiguration<?>)producer.createConfigurationFromContext(context);
    }
    // Throwing here keeps an unknown type id from looking like a producer that declined.
    throw new IllegalStateException("no producer of " + typeId);
  }

  @Test
  void lettuceProducerTakesPartOnlyWhereLettuceIsThePreferredFrameworkAndNumbersScenariosWithoutTheBackground(@TempDir Path dir) {
    // An own copy, because the preference set below would otherwise carry over to the shared
    // project.
    Path copy = ShopProject.copy(dir);
    Project opened = ShopProject.open(copy);
    Path feature = copy.resolve("features/basket.feature");
    assertNull(produced(opened, feature, "PyLettuceRunConfigurationType", "I pay"), "behave is installed: lettuce is not recommended");
    PyGherkinApi api = new PyGherkinApi(ModuleManager.getInstance(opened).getModules()[0]);
    api.setPreferedFramework(api.findFrameworkByClass(PyLettuceJvmExtensionPoint.class));
    PyBDDRunConfiguration<?> configuration = produced(opened, feature, "PyLettuceRunConfigurationType", "I pay");
    // lettuce numbers scenarios by position without the background, so "Paying" is "2".
    assertEquals(List.of("2"), List.of(configuration.getScenariosAsString()));
    // Once lettuce is preferred, the behave producer declines.
    assertNull(produced(opened, feature, "PyBehaveRunConfigurationType", "I pay"));
  }

  @Test
  void theSettingsSurviveWritingAndReadingAndMakeTheCommandLine() throws Exception {
    PyBDDRunConfiguration<?> configuration = produced(project, shop.resolve("features/basket.feature"), "PyBehaveRunConfigurationType", null);
    assertEquals("basket.feature", configuration.getName());
    configuration.setScenariosAsString("Adding apples", "Paying");
    // The double space still splits into exactly two arguments, "-t" and "@shop".
    configuration.setAdditionalArguments("-t  @shop");
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    // The scenarios are written as a list under SCENRAIO_NAMES, in order.
    assertEquals(List.of("Adding apples", "Paying"), JDOMExternalizer.loadStringsList(element, "SCENRAIO_NAMES", "SCENRAIO_NAMES"));
    // A fresh template read back from the element, so every value checked below comes from what
    // was written.
    PyBDDRunConfiguration<?> read = (PyBDDRunConfiguration<?>)configuration.getFactory().createTemplateConfiguration(project);
    read.readExternal(element);
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, read, project);
    GeneralCommandLine line = new PyBDDTestCommandLineState(read, environment, PythonHelper.BEHAVE).generateCommandLine();
    // Two entries precede the additional arguments on the command line.
    assertEquals(List.of("-t", "@shop"), line.getCommandLineList().subList(2, 4));
    // The scenarios reach the helper through the environment, joined with "|".
    assertEquals("Adding apples|Paying", line.getEnvironment().get("SCENARIOS"));
    // The path is compared in its real form, with links resolved.
    assertEquals(shop.resolve("features/basket.feature").toRealPath().toString(), line.getEnvironment().get("PY_STUFF_TO_RUN"));
  }
}
