// Stand-in for the host IDE's JSON plug-in: the visitor of JSON elements (what a property is visited as; the rest as elements).
package com.intellij.json.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Only properties have their own visit method here; the plug-in's visitor has one for each kind of
 * JSON element.
 */
public class JsonElementVisitor extends PsiElementVisitor {
  public void visitProperty(JsonProperty o) {
    visitElement(o);
  }
}
