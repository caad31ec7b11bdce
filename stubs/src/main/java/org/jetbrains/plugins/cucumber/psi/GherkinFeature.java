// Stand-in for the IDE's Cucumber plug-in: a feature.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinFeature extends PsiElement {
  /** Its background, scenarios and scenario outlines (those of its rules too), in order. */
  GherkinStepsHolder[] getScenarios();
}
