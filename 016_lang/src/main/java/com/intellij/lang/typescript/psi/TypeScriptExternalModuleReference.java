package com.intellij.lang.typescript.psi;

/**
 * The "require(\"m\")" of "import a = require(\"m\")".
 */
public interface TypeScriptExternalModuleReference extends com.intellij.lang.javascript.psi.JSElement {
  /** The modules "require('m')" names. */
  @org.jetbrains.annotations.NotNull
  java.util.Collection<com.intellij.psi.PsiElement> multiResolve();

  /** The module's name as written, quotes included ("'./a'" of "require('./a')"), or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.ASTNode findReferenceNode() {
    // Takes the first direct child whose text begins with a quote, with the quotes kept. A
    // backtick string is not matched, and if no child begins with a quote the result is null.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      String text = child.getText();
      if (text.startsWith("'") || text.startsWith("\"")) return child.getNode();
    }
    return null;
  }
}
