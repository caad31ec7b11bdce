package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An import or export declaration.
 */
public interface ES6ImportExportDeclaration extends com.intellij.lang.javascript.psi.JSStatement {
  /**
   * Null without a from clause, as in "import 'm';" or a local "export {a}".
   */
  @Nullable
  ES6FromClause getFromClause();
}
