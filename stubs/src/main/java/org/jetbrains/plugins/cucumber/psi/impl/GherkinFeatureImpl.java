// Stand-in for the IDE's Cucumber plug-in: a feature.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.cucumber.psi.GherkinElementTypes;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

import java.util.ArrayList;
import java.util.List;

public class GherkinFeatureImpl extends GherkinPsiElementBase implements GherkinFeature {
  public GherkinFeatureImpl(ASTNode node) { super(node); }

  @Override
  public GherkinStepsHolder[] getScenarios() {
    List<GherkinStepsHolder> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof GherkinStepsHolder) result.add((GherkinStepsHolder)child);
      if (child.getNode().getElementType() == GherkinElementTypes.RULE) {
        for (PsiElement ruleChild = child.getFirstChild(); ruleChild != null; ruleChild = ruleChild.getNextSibling()) {
          if (ruleChild instanceof GherkinStepsHolder) result.add((GherkinStepsHolder)ruleChild);
        }
      }
    }
    return result.toArray(GherkinStepsHolder.EMPTY_ARRAY);
  }
}
