package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TRIGGER ... ON t: the trigger's code sees the columns of its table.
 */
public class SqlCreateTriggerStatementImpl extends SqlStubbedDefinitionImpl<SqlTriggerStub> implements SqlCreateTriggerStatement {
  public SqlCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return super.getNameElement();
  }

  /**
   * The events of its event clause.
   */
  @Override
  public @NotNull java.util.Set<com.intellij.database.model.TrigEvent> getEvents() {
    java.util.Set<com.intellij.database.model.TrigEvent> events = java.util.EnumSet.noneOf(com.intellij.database.model.TrigEvent.class);
    // Without an event clause the loop never runs, and the result is an empty set, not null.
    com.intellij.lang.ASTNode clauseNode = getNode().findChildByType(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TRIGGER_EVENT_CLAUSE);
    PsiElement clause = clauseNode == null ? null : clauseNode.getPsi();
    for (PsiElement child = clause == null ? null : clause.getFirstChild(); child != null; child = child.getNextSibling()) {
      com.intellij.psi.tree.IElementType type = child.getNode().getElementType();
      for (com.intellij.database.model.TrigEvent event : com.intellij.database.model.TrigEvent.values()) {
        // An event counts only for a keyword token whose type name equals the enum constant's name
        // exactly, case included. Only direct children of the clause are examined, and duplicates
        // collapse in the set.
        if (type instanceof com.intellij.sql.psi.SqlKeywordTokenType && type.toString().equals(event.name())) events.add(event);
      }
    }
    return events;
  }

  /**
   * The call of the function the trigger runs (EXECUTE PROCEDURE f(...)): the statement's last call.
   */
  @Override
  public @Nullable SqlExpression getTriggerProcedure() {
    SqlFunctionCallExpression last = null;
    // The walk is depth first in document order, so the call found last is the one nearest the end
    // of the statement. With no call the result is null.
    for (SqlFunctionCallExpression call : PsiTreeUtil.findChildrenOfType(this, SqlFunctionCallExpression.class)) {
      last = call;
    }
    return last;
  }

  @Override
  public @Nullable SqlReferenceExpression getTargetContextExpression() {
    // The first reference in tree order whose target is a table or view is taken as the trigger's
    // table. If there is none, the result is null.
    for (SqlReferenceExpression ref : PsiTreeUtil.findChildrenOfType(this, SqlReferenceExpression.class)) {
      ObjectKind kind = ref.getReferenceElementType().getTargetKind();
      if (kind == ObjectKind.TABLE || kind == ObjectKind.VIEW) return ref;
    }
    return null;
  }

  @Override
  public @Nullable SqlReferenceExpression getParentRef() {
    // The parent is the same table or view reference as the target context.
    return getTargetContextExpression();
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlReferenceExpression target = getTargetContextExpression();
    // Columns are offered only when resolving from outside the target reference. This keeps the ON
    // name from resolving against its own table's columns. A null lastParent skips them as well.
    if (target != null && lastParent != null && !PsiTreeUtil.isAncestor(lastParent, target, false)) {
      SqlType type = target.getSqlType();
      // False means the processor stopped. That result is returned at once, and the default
      // declarations are not visited.
      if (type instanceof SqlTableType && !SqlImplUtil.processDeclarationsInType((SqlTableType)type, processor, state, place)) return false;
    }
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }
}
