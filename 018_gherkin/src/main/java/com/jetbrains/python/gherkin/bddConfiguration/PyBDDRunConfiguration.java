/*
 * Abstract base for Python BDD test run configurations. On top of the Python test settings it
 * holds the paths to run, the scenario names and extra command-line arguments. These values are
 * persisted through writeExternal and readExternal, edited by PyBDDConfigurationEditor, and read
 * by the command-line state when a run starts. The array getters and setters copy, so callers
 * cannot change the stored arrays. Rerunning failed tests works on a clone narrowed to the
 * scenarios around the failed elements, and subclasses supply setScenarios to turn scenario
 * elements into stored names.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizer;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.testing.AbstractPythonTestRunConfiguration;
import com.jetbrains.python.testing.TestRunConfigurationReRunResponsible;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/**
 * Abstract run configuration for BDD-frameworks
 *
 */
public abstract class PyBDDRunConfiguration<C extends AbstractPythonRunConfiguration<?>> extends AbstractPythonTestRunConfiguration<PyBDDRunConfiguration<C>>
  implements TestRunConfigurationReRunResponsible {


  /**
   * These are the XML keys for the persisted fields, and changing any of these strings changes
   * where saved values are written and looked up.
   */
  private static final String WHAT_TO_RUN = "WHAT_TO_RUN";
  private static final String ADDITIONAL_ARGS = "ADDITIONAL_ARGS";
  private static final String SCENARIO_NAMES = "SCENRAIO_NAMES";
  @NotNull
  private String myAdditionalArguments;
  @NotNull
  private String[] myWhatRun;
  @NotNull
  private String[] myScenariosAsString;
  @NotNull
  private final String myFrameworkName;


  protected PyBDDRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory,
                                  @NotNull final String frameworkName) {
    super(project, factory);
    // Fields start empty rather than null, so the @NotNull getters hold before readExternal or any
    // setter runs.
    myAdditionalArguments = "";
    myWhatRun = ArrayUtil.EMPTY_STRING_ARRAY;
    myScenariosAsString = ArrayUtil.EMPTY_STRING_ARRAY;
    myFrameworkName = frameworkName;
  }

  @Override
  protected SettingsEditor<PyBDDRunConfiguration<C>> createConfigurationEditor() {
    return new PyBDDConfigurationEditor<>(this);
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizer.saveStringsList(element, WHAT_TO_RUN, WHAT_TO_RUN, myWhatRun);
    JDOMExternalizer.saveStringsList(element, SCENARIO_NAMES, SCENARIO_NAMES, myScenariosAsString);
    JDOMExternalizerUtil.writeField(element, ADDITIONAL_ARGS, myAdditionalArguments);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Each list is read under the same element and item names that writeExternal used, and the
    // additional arguments default to an empty string when the field is absent.
    myWhatRun = ArrayUtil.toStringArray(JDOMExternalizer.loadStringsList(element, WHAT_TO_RUN, WHAT_TO_RUN));
    myScenariosAsString = ArrayUtil.toStringArray(JDOMExternalizer.loadStringsList(element, SCENARIO_NAMES, SCENARIO_NAMES));
    myAdditionalArguments = JDOMExternalizerUtil.readField(element, ADDITIONAL_ARGS, "");
  }


  @NotNull
  public String[] getWhatRun() {
    return myWhatRun.clone();
  }

  @NotNull
  public String[] getScenariosAsString() {
    return myScenariosAsString.clone();
  }

  /**
   * Returns a copy when paths are set; otherwise it returns a one-element array holding the
   * project base path, so the runner always gets at least one target.
   */
  @NotNull
  public String[] getWhatRunSafe() {
    //If nothing is set, run all tests
    return (myWhatRun.length == 0) ? new String[]{getProject().getBasePath()} : myWhatRun.clone();
  }

  @NotNull
  public String getAdditionalArguments() {
    return myAdditionalArguments;
  }

  public void setAdditionalArguments(@NotNull final String additionalArguments) {
    myAdditionalArguments = additionalArguments;
  }

  public void setWhatRun(@NotNull final String... whatRun) {
    myWhatRun = whatRun.clone();
  }

  public void setScenariosAsString(@NotNull final String... scenariosAsString) {
    myScenariosAsString = scenariosAsString.clone();
  }

  @NotNull
  public String getFrameworkName() {
    return myFrameworkName;
  }

  @Override
  @Nullable
  public RunProfileState rerunTests(@NotNull final Executor executor,
                                    @NotNull final ExecutionEnvironment environment,
                                    @NotNull final Collection<PsiElement> failedTests) throws ExecutionException {
    // The rerun narrows a clone, so the user's configuration keeps its own scenario list.
    final PyBDDRunConfiguration<?> clone = (PyBDDRunConfiguration<?>)(Object)clone();
    // A set is used, so several failed steps in one scenario yield that scenario once, and failed
    // elements outside any scenario are skipped.
    final Set<GherkinStepsHolder> scenarios = new HashSet<>();
    for (final PsiElement test : failedTests) {
      final GherkinStepsHolder scenario = PsiTreeUtil.getParentOfType(test, GherkinStepsHolder.class);
      if (scenario != null) {
        scenarios.add(scenario);
      }
    }
    // Returning null when no failed element lies inside a scenario means there is nothing to rerun
    // at scenario level.
    if (scenarios.isEmpty()) {
      return null;
    }
    clone.setScenarios(scenarios.toArray(GherkinStepsHolder.EMPTY_ARRAY));
    return clone.getState(executor, environment);
  }

  /**
   * Set scenario names
   */
  public abstract void setScenarios(@NotNull final GherkinStepsHolder... holders);

}
