/*
 * Models a parsed JavaScript file: its top-level statements, module classification, test and
 * minification flags, syntax flags and referenced paths. getStatementsInRange defaults to the full
 * statement list, and the nested ModuleStatus enum keeps certain module kinds apart from a
 * tentative CommonJS guess.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSFile extends PsiFile, JSElement, JSExecutionScope, JSStatementsRange {
  @Override
  String getName();

  JSSourceElement[] getStatements();
  @Override
  default JSSourceElement[] getStatementsInRange() { return getStatements(); }
  boolean isPredefined();
  boolean isCommonJSModule();
  @NotNull
  ModuleStatus getModuleStatus();
  boolean isTestFile();
  @Nullable
  JSTestFileType getTestFileType();
  boolean isMinified();
  boolean hasES6Syntax();
  boolean hasFlowFlag();

  @NotNull
  Set<String> getReferencedPaths();

  @Nullable
  JSType getExportsInnerAlias();

  boolean referencesImportInDefaultExport();

  enum ModuleStatus {
    NONE,
    ES6,
    COMMONJS,
    MAYBE_COMMONJS;

    /**
     * True for ES6 and COMMONJS only; NONE and MAYBE_COMMONJS both give false.
     */
    public boolean isStrictlyModule() {
      return this == ES6 || this == COMMONJS;
    }
  }
}
