/*
 * Models a JavaScript switch statement as a PSI element and reads its selector expression and case
 * clauses from its child AST nodes. getStatements flattens the statements of every case clause, in
 * clause order, into one array. That array is built once under a lock and kept in a volatile
 * field. clearCaches drops it, so the next call rebuilds it from the current tree.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSSwitchStatementImpl extends JSStatementImpl implements JSSwitchStatement {
  /**
   * Shared between threads; null means the array is not built yet or was invalidated.
   */
  private volatile JSStatement[] myStatements;

  public JSSwitchStatementImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public JSExpression getSwitchExpression() {
    // Takes the first child whose type is in the expression set, and returns null when the switch
    // has no such child.
    final ASTNode match = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    return match != null? (JSExpression)match.getPsi() : null;
  }

  @Override
  @NotNull
  public JSCaseClause[] getCaseClauses() {
    final ASTNode[] children = getNode().getChildren(JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES);
    final JSCaseClause[] result = new JSCaseClause[children.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = (JSCaseClause)children[i].getPsi();
    }
    return result;
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    // Without this reset, getStatements would keep returning statements from before a tree change.
    myStatements = null;
  }

  @Override
  @NotNull
  public JSStatement[] getStatements() {
    // Lazily collect the statements of all case clauses, cached until clearCaches()
    JSStatement[] statements = myStatements;
    if (statements == null) {
      synchronized (this) {
        // Re-read inside the lock so a thread that waited does not rebuild an array another thread
        // already stored.
        statements = myStatements;
        if (statements == null) {
          final List<JSStatement> list = new ArrayList<JSStatement>();
          for (JSCaseClause caseClause : getCaseClauses()) {
            ContainerUtil.addAll(list, caseClause.getStatements());
          }
          final int len = list.size();
          // A switch with no statements shares JSStatement.EMPTY instead of allocating a new
          // zero-length array.
          statements = len != 0 ? list.toArray(new JSStatement[len]) : JSStatement.EMPTY;
          myStatements = statements;
        }
      }
    }
    return statements;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Visitors that are not JS-specific fall back to the generic visitElement callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSSwitchStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
