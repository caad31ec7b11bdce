// Stand-in for the IDE's Cucumber plug-in: base of Gherkin elements: the title text after the keyword, the tags before it.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinElementTypes;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

import java.util.ArrayList;
import java.util.List;

public class GherkinPsiElementBase extends ASTWrapperPsiElement {
  public GherkinPsiElementBase(ASTNode node) { super(node); }

  /** The text after the keyword's colon, on the keyword's line. */
  protected String title() {
    ASTNode colon = getNode().findChildByType(GherkinTokenTypes.COLON);
    if (colon == null) return "";
    for (ASTNode n = colon.getTreeNext(); n != null; n = n.getTreeNext()) {
      if (n.getElementType() == GherkinTokenTypes.TEXT) return n.getText().trim();
      if (n.getText().contains("\n") || n.getElementType() != com.intellij.psi.TokenType.WHITE_SPACE) break;
    }
    return "";
  }

  @Override
  public String toString() { return "Gherkin" + getNode().getElementType() + (title().isEmpty() ? "" : ":" + title()); }
}
