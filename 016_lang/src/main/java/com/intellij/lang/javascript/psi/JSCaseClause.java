/*
 * Models a switch clause: a default flag, a case expression that may be null, its never-null
 * statement array and the enclosing switch, which may also be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCaseClause extends JSElement, JSStatementsRange {
    boolean isDefault();
    @Nullable JSExpression getCaseExpression();
    @NotNull JSStatement[] getStatements();
    @Nullable JSSwitchStatement getSwitchStatement();
}
