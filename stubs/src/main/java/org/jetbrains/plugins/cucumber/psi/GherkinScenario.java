// Stand-in for the IDE's Cucumber plug-in: a scenario or a background.
package org.jetbrains.plugins.cucumber.psi;

public interface GherkinScenario extends GherkinStepsHolder {
  boolean isBackground();
}
