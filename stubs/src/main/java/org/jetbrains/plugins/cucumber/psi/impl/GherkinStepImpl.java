// Stand-in for the IDE's Cucumber plug-in: a step; its reference (the step's name) resolves to a step definition.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinElementTypes;
import org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;
import org.jetbrains.plugins.cucumber.steps.reference.CucumberStepReference;

import java.util.ArrayList;
import java.util.List;

public class GherkinStepImpl extends GherkinPsiElementBase implements GherkinStep {
  public GherkinStepImpl(ASTNode node) { super(node); }

  @Override
  public PsiElement getKeyword() {
    ASTNode keyword = getNode().findChildByType(GherkinTokenTypes.STEP_KEYWORD);
    return keyword == null ? null : keyword.getPsi();
  }

  /** The range of the name in the step: from after the keyword to the end of its line (a table or doc string left out). */
  public TextRange getNameRange() {
    ASTNode keyword = getNode().findChildByType(GherkinTokenTypes.STEP_KEYWORD);
    int start = keyword == null ? 0 : keyword.getTextRange().getEndOffset();
    int end = start;
    for (ASTNode n = keyword == null ? getNode().getFirstChildNode() : keyword.getTreeNext(); n != null; n = n.getTreeNext()) {
      if (n.getElementType() == GherkinTokenTypes.TEXT || n.getElementType() == GherkinTokenTypes.STEP_PARAMETER_BRACE ||
          n.getElementType() == GherkinTokenTypes.STEP_PARAMETER_TEXT) {
        if (end == start) start = n.getStartOffset();
        end = n.getTextRange().getEndOffset();
      }
      else if (n.getElementType() == GherkinElementTypes.TABLE || n.getElementType() == GherkinElementTypes.PYSTRING || n.getText().contains("\n")) break;
    }
    return new TextRange(start, end).shiftRight(-getTextRange().getStartOffset());
  }

  @Override
  public String getStepName() { return getNameRange().substring(getText()); }

  @Override
  public GherkinStepsHolder getStepHolder() { return PsiTreeUtil.getParentOfType(this, GherkinStepsHolder.class); }

  @Override
  public List<String> getSubstitutedNameList() {
    List<String> names = new ArrayList<>();
    names.add(getStepName());
    GherkinScenarioOutline outline = PsiTreeUtil.getParentOfType(this, GherkinScenarioOutline.class);
    if (outline == null) return names;
    for (GherkinExamplesBlock block : outline.getExamplesBlocks()) {
      GherkinTable table = block.getTable();
      GherkinTableRow header = table == null ? null : table.getHeaderRow();
      if (header == null) continue;
      for (GherkinTableRow row : table.getDataRows()) {
        String name = getStepName();
        List<String> columns = header.getCellTexts(), values = row.getCellTexts();
        for (int i = 0; i < columns.size() && i < values.size(); i++) name = name.replace("<" + columns.get(i) + ">", values.get(i));
        if (!names.contains(name)) names.add(name);
      }
    }
    return names;
  }

  @Override
  public PsiReference[] getReferences() { return new PsiReference[]{new CucumberStepReference(this, getNameRange())}; }

  @Override
  public String toString() { return "GherkinStep:" + getStepName(); }
}
