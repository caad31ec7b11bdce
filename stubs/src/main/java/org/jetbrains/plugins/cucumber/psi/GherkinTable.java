// Stand-in for the IDE's Cucumber plug-in: a table (of a step or of examples).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface GherkinTable extends PsiElement {
  GherkinTableRow getHeaderRow();

  List<GherkinTableRow> getDataRows();
}
