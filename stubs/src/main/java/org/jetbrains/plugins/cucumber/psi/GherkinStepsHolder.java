// Stand-in for the IDE's Cucumber plug-in: something holding steps: a background, scenario or scenario outline.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinStepsHolder extends PsiElement {
  GherkinStepsHolder[] EMPTY_ARRAY = new GherkinStepsHolder[0];

  /** The title after the keyword ("" when there is none). */
  String getScenarioName();

  GherkinStep[] getSteps();
}
