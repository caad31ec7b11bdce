// Stand-in for the IDE's Cucumber plug-in: the examples of a scenario outline: a table whose header names the parameters.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinExamplesBlock extends PsiElement {
  GherkinTable getTable();
}
