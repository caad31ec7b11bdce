// Stand-in for the host IDE's CSS plug-in: a block in braces: declarations, nested rulesets and at-rules.
package com.intellij.psi.css;

public interface CssBlock extends CssElement {
  CssDeclaration[] getDeclarations();
}
