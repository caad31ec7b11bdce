package com.intellij.lang.ecmascript6.psi;
import org.jetbrains.annotations.NotNull;

/**
 * A "do { ... }" expression.
 */
public interface ES6DoExpression extends com.intellij.lang.javascript.psi.JSExpression {
  /** The statements of the do-block. */
  @NotNull
  default com.intellij.lang.javascript.psi.JSStatement[] getStatements() {
    // Only direct children are read, so statements nested in inner blocks are not listed.
    com.intellij.lang.javascript.psi.JSBlockStatement block = com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.JSBlockStatement.class);
    com.intellij.lang.javascript.psi.JSStatement[] statements = block == null ? null
      : com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(block, com.intellij.lang.javascript.psi.JSStatement.class);
    // A missing block and a block without statements both give an empty array, never null.
    return statements != null ? statements : new com.intellij.lang.javascript.psi.JSStatement[0];
  }

}
