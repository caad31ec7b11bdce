// Stand-in for the IDE's Cucumber plug-in: a step; its reference resolves it to its step definition.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface GherkinStep extends PsiElement {
  GherkinStep[] EMPTY_ARRAY = new GherkinStep[0];

  /** The keyword (Given, When, Then, And, But, *). */
  PsiElement getKeyword();

  /** The text after the keyword, on its line. */
  String getStepName();

  GherkinStepsHolder getStepHolder();

  /**
   * The texts the step stands for: its name; in a scenario outline, its name with the parameters replaced by each row of the
   * examples.
   */
  List<String> getSubstitutedNameList();
}
