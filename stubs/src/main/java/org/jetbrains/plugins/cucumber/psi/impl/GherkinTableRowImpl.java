// Stand-in for the IDE's Cucumber plug-in: a row of a table.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

import java.util.ArrayList;
import java.util.List;

public class GherkinTableRowImpl extends ASTWrapperPsiElement implements GherkinTableRow {
  public GherkinTableRowImpl(ASTNode node) { super(node); }

  /** The text of each cell between pipes (an empty cell gives ""). */
  @Override
  public List<String> getCellTexts() {
    List<String> cells = new ArrayList<>();
    StringBuilder cell = null;
    for (ASTNode n = getNode().getFirstChildNode(); n != null; n = n.getTreeNext()) {
      if (n.getElementType() == GherkinTokenTypes.PIPE) {
        if (cell != null) cells.add(cell.toString().trim());
        cell = new StringBuilder();
      }
      else if (cell != null && n.getElementType() == GherkinTokenTypes.TABLE_CELL) cell.append(n.getText());
    }
    return cells;
  }
}
