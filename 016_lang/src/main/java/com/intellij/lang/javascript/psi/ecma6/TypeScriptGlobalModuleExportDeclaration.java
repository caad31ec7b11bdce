package com.intellij.lang.javascript.psi.ecma6;

/**
 * "export as namespace N".
 */
public interface TypeScriptGlobalModuleExportDeclaration extends com.intellij.lang.javascript.psi.JSStatement {
  /** The modules "export as namespace N" makes global. */
  @org.jetbrains.annotations.NotNull
  java.util.Collection<? extends com.intellij.psi.PsiElement> getModules();
}
