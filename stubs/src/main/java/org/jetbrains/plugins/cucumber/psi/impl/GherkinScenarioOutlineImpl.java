// Stand-in for the IDE's Cucumber plug-in: a scenario outline.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;

public class GherkinScenarioOutlineImpl extends GherkinStepsHolderBase implements GherkinScenarioOutline {
  public GherkinScenarioOutlineImpl(ASTNode node) { super(node); }

  @Override
  public GherkinExamplesBlock[] getExamplesBlocks() {
    GherkinExamplesBlock[] blocks = PsiTreeUtil.getChildrenOfType(this, GherkinExamplesBlock.class);
    return blocks == null ? new GherkinExamplesBlock[0] : blocks;
  }
}
