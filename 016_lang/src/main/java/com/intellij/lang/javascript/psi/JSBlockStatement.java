/*
 * Models a block statement whose contained statements come back as a never-null array.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSBlockStatement extends JSStatement, JSStatementsRange {
  @NotNull
  JSStatement[] getStatements();
}
