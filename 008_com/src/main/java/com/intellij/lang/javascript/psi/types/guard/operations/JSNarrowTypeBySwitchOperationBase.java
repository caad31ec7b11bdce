package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Narrows by the case clauses of a switch that lead to a place: the clauses clauseStart..clauseEnd (inclusive) fall into
 * the same body. A start past the last clause stands for the way out of a switch without a default clause, where no
 * case matched (a synthetic default).
 */
public abstract class JSNarrowTypeBySwitchOperationBase extends JSChainedTypeOperationBase {
  /** The type of each case clause's value, in clause order (never for the default clause). */
  @NotNull protected final List<JSType> myAllClauseTypes;
  protected final int myClauseStart;
  protected final int myClauseEnd;
  /** Whether the place is reached through the default clause, written or synthetic. */
  protected final boolean myHasDefaultClause;
  protected final boolean myIsSyntheticDefault;

  protected JSNarrowTypeBySwitchOperationBase(@NotNull JSTypeOperation prev,
                                              @NotNull JSSwitchStatement statement,
                                              @NotNull List<JSType> allClauseTypes,
                                              int clauseStart,
                                              int clauseEnd) {
    super(prev);
    myAllClauseTypes = allClauseTypes;
    int size = allClauseTypes.size();
    // A start at or past the clause count marks the way out with no clause matched.
    myIsSyntheticDefault = clauseStart >= size;
    // With 3 clauses and start 3, this gives start 3 and end 2: an empty range.
    myClauseStart = Math.min(clauseStart, size);
    myClauseEnd = myIsSyntheticDefault ? size - 1 : Math.min(clauseEnd, size - 1);
    // A synthetic default counts as reaching the place through default.
    boolean hasDefault = myIsSyntheticDefault;
    JSCaseClause[] clauses = statement.getCaseClauses();
    // The scan stops at the first default clause and never reads past the statement's clauses.
    for (int i = myClauseStart; !hasDefault && i <= myClauseEnd && i < clauses.length; i++) {
      hasDefault = clauses[i].isDefault();
    }
    myHasDefaultClause = hasDefault;
  }

  @Override
  public String toString() {
    return getName() + "[" + myClauseStart + ".." + myClauseEnd + "](" + getPrev() + ")";
  }
}
