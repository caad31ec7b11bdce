package com.intellij.lang.typescript.compiler.languageService.codeFixes;

/**
 * An action the TypeScript service offers: its place among the service's actions for the same error.
 */
public interface TypeScriptServiceRelatedAction {
  int getIndex();
}
