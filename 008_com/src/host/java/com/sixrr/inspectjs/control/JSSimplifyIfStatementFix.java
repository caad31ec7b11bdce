// Stand-in for the host's JavaScript inspections plug-in: the fix that folds an if statement whose condition is a constant.
package com.sixrr.inspectjs.control;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;

/**
 * Static helper only, so the constructor is private.
 */
public final class JSSimplifyIfStatementFix {
  private JSSimplifyIfStatementFix() { }

  /** Puts the branch the constant condition takes (then; else when isFalse) in the if's place; none when that branch is missing. */
  public static void simplifyConstantIf(JSIfStatement statement, boolean isFalse) {
    JSStatement branch = isFalse ? statement.getElse() : statement.getThen();
    // The branch taken is missing, so the if does nothing and is removed.
    if (branch == null) {
      statement.delete();
      return;
    }
    PsiElement parent = statement.getParent();
    // A block's statements are moved out one by one, each before the if, which keeps their order
    // and drops the braces. An empty block leaves nothing.
    if (branch instanceof JSBlockStatement) {
      JSStatement[] statements = ((JSBlockStatement)branch).getStatements();
      if (statements.length == 0) {
        statement.delete();
        return;
      }
      for (JSStatement inner : statements) parent.addBefore(inner, statement);
      statement.delete();
    }
    else {
      // A single statement takes the if's place as is.
      statement.replace(branch);
    }
  }
}
