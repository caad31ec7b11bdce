// Stand-in for the IDE's Cucumber plug-in: a scenario outline, whose steps hold <parameters> its examples give values to.
package org.jetbrains.plugins.cucumber.psi;

public interface GherkinScenarioOutline extends GherkinStepsHolder {
  GherkinExamplesBlock[] getExamplesBlocks();
}
