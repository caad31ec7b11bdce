package com.intellij.sql.dialects.postgres.psi;

import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiTable;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlInheritedTableDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlCreateTableStatementImpl;
import com.intellij.sql.psi.stubs.SqlTableStub;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TABLE of the PostgreSQL family: besides its own columns it has those of the tables it inherits (INHERITS) or
 * copies (LIKE).
 */
public class PgCreateTableStatementImpl extends SqlCreateTableStatementImpl implements SqlInheritedTableDefinition {
  public PgCreateTableStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public PgCreateTableStatementImpl(SqlTableStub stub) {
    super(stub);
  }

  /** The clause that names the inherited tables. */
  @NotNull
  protected SqlCompositeElementType getInheritanceElementType() {
    return PostgresElementTypes.Misc.PG_INHERITS_TABLE_CLAUSE;
  }

  /** The columns taken from other tables, one list per kind of clause. */
  @SuppressWarnings("unchecked")
  @NotNull
  protected List<PsiColumn>[] getAdditionalColumnsLists() {
    // Inherited columns come first, then those copied by LIKE; getInheritanceMethods keeps the
    // same order.
    return new List[]{getAdditionalColumnsImpl(getInheritanceElementType()),
      getAdditionalColumnsImpl(SqlCompositeElementTypes.SQL_LIKE_TABLE_CLAUSE)};
  }

  @Override
  protected @NotNull List<PsiColumn> getAdditionalColumns() {
    List<PsiColumn> result = new ArrayList<>();
    // Columns are joined in list order; a name found twice stays twice.
    for (List<PsiColumn> list : getAdditionalColumnsLists()) result.addAll(list);
    return result;
  }

  /** The columns of the tables the clauses of the type name. */
  @NotNull
  protected List<PsiColumn> getAdditionalColumnsImpl(@NotNull SqlCompositeElementType clauseType) {
    List<PsiColumn> result = new ArrayList<>();
    for (SqlReferenceExpression ref : getAncestors(clauseType)) {
      PsiElement target = ref.resolve();
      // Unresolved names add nothing; a table that names itself is skipped, so its own columns are
      // not added again.
      if (target instanceof PsiTable && target != this) result.addAll(extractColumns((PsiTable)target));
    }
    return result;
  }

  @NotNull
  @Override
  public Object[] getInheritanceMethods() {
    // Subclasses change the inheritance clause type through getInheritanceElementType.
    return new Object[]{getInheritanceElementType(), SqlCompositeElementTypes.SQL_LIKE_TABLE_CLAUSE};
  }

  @NotNull
  @Override
  public List<SqlReferenceExpression> getAncestors(@NotNull Object method) {
    List<SqlReferenceExpression> result = new ArrayList<>();
    // Only direct child clauses are searched; the method object is compared by identity with their
    // element types.
    for (ASTNode clause : getNode().getChildren(null)) {
      if (clause.getElementType() != method) continue;
      result.addAll(PsiTreeUtil.getChildrenOfTypeAsList(clause.getPsi(), SqlReferenceExpression.class));
    }
    return result;
  }
}
