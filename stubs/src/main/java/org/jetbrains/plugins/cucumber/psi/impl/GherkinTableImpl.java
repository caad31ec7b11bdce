// Stand-in for the IDE's Cucumber plug-in: a table: its header row and data rows.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;

import java.util.ArrayList;
import java.util.List;

public class GherkinTableImpl extends ASTWrapperPsiElement implements GherkinTable {
  public GherkinTableImpl(ASTNode node) { super(node); }

  private List<GherkinTableRow> rows() {
    GherkinTableRow[] rows = PsiTreeUtil.getChildrenOfType(this, GherkinTableRow.class);
    return rows == null ? List.of() : List.of(rows);
  }

  @Override public GherkinTableRow getHeaderRow() { return rows().isEmpty() ? null : rows().get(0); }

  @Override
  public List<GherkinTableRow> getDataRows() { return rows().size() < 2 ? List.of() : new ArrayList<>(rows().subList(1, rows().size())); }
}
