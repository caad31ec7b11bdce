package com.intellij.lang.typescript.psi;

/**
 * The "require(\"m\")" of "import a = require(\"m\")".
 */
public interface TypeScriptExternalModuleReference extends com.intellij.lang.javascript.psi.JSElement {
  /** The modules "require('m')" names. */
  @org.jetbrains.annotations.NotNull
  java.util.Collection<com.intellij.psi.PsiElement> multiResolve();
}
