// Stand-in for the IDE's Cucumber plug-in: a scenario or background.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

public class GherkinScenarioImpl extends GherkinStepsHolderBase implements GherkinScenario {
  public GherkinScenarioImpl(ASTNode node) { super(node); }

  @Override
  public boolean isBackground() { return getNode().findChildByType(GherkinTokenTypes.BACKGROUND_KEYWORD) != null; }
}
