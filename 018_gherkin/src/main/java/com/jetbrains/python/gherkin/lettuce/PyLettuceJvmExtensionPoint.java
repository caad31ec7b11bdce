/*
 * Describes Lettuce as a Python Cucumber-style framework: the package "lettuce", the "step"
 * decorator that marks step definitions, and a step_instance/lettuce.core.Step pair handed to the
 * superclass. New step definition files get an import of step and world and are placed beside the
 * feature file.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.google.common.collect.Sets;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.gherkin.PyBDDCreationTools;
import com.jetbrains.python.gherkin.PyBDDPackageInfo;
import com.jetbrains.python.gherkin.PyCucumberJvmExtensionPoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class PyLettuceJvmExtensionPoint extends PyCucumberJvmExtensionPoint {

  /**
   * This one name feeds both the superclass decorator set and getDecoratorName, so generated steps
   * always match what is recognised.
   */
  private static final String LETTUCE_STEP_DECORATOR = "step";


  public PyLettuceJvmExtensionPoint() {
    super(new PyBDDPackageInfo("lettuce"), Sets.newHashSet(LETTUCE_STEP_DECORATOR), Pair.create("step_instance", "lettuce.core.Step"));
  }


  @Override
  public void initStepDefinitionFile(@NotNull final PsiFile file) {
    // Add needed imports
    PyBDDCreationTools.addImportToFile(file, "from lettuce import step, world");
  }


  @NotNull
  @Override
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull final GherkinFile file) {
    return file.getContainingDirectory();
  }

  @NotNull
  @Override
  protected String getDecoratorName(@NotNull final GherkinStep step) {
    // Every step gets the same decorator, whatever the step's keyword or text.
    return LETTUCE_STEP_DECORATOR;
  }

}
