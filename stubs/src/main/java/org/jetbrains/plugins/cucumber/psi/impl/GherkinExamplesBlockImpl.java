// Stand-in for the IDE's Cucumber plug-in: the examples of an outline.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;

public class GherkinExamplesBlockImpl extends GherkinPsiElementBase implements GherkinExamplesBlock {
  public GherkinExamplesBlockImpl(ASTNode node) { super(node); }

  @Override public GherkinTable getTable() { return PsiTreeUtil.getChildOfType(this, GherkinTable.class); }
}
