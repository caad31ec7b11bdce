// Stand-in for the IDE's Cucumber plug-in: a row of a table.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface GherkinTableRow extends PsiElement {
  /** The cells' texts. */
  List<String> getCellTexts();
}
