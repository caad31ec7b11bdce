/*
 * Greenplum CREATE TABLE element, built on the Postgres one. It uses the INHERITS clause as the
 * inheritance element and as the only source of extra columns, reports INHERITS and LIKE as
 * inheritance methods, and adds the partitions declared inside the statement to its DAS children.
 * The partition list is computed from child clauses and cached against this element.
 */
package com.intellij.sql.dialects.greenplum.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.greenplum.GPlumElementTypes;
import com.intellij.sql.dialects.greenplum.GPlumTypes;
import com.intellij.sql.dialects.postgres.psi.PgCreateTableStatementImpl;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTableStub;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumCreateTableStatement extends PgCreateTableStatementImpl {
  /**
   * The order is INHERITS first, then LIKE. getInheritanceMethods returns this array itself, so
   * all callers share one instance.
   */
  private static final Object[] INHERITANCE_METHODS = {
    GPlumElementTypes.Misc.GPLUM_INHERITS_TABLE_CLAUSE,
    SqlCompositeElementTypes.SQL_LIKE_TABLE_CLAUSE
  };

  public GPlumCreateTableStatement(@NotNull ASTNode node) {
    super(node);
  }

  public GPlumCreateTableStatement(SqlTableStub stub) {
    super(stub);
  }

  @NotNull
  @Override
  protected SqlCompositeElementType getInheritanceElementType() {
    return GPlumElementTypes.Misc.GPLUM_INHERITS_TABLE_CLAUSE;
  }

  @NotNull
  @Override
  protected List<PsiColumn>[] getAdditionalColumnsLists() {
    // Only the INHERITS clause adds columns here; LIKE appears in the inheritance methods but not
    // in these lists.
    return ContainerUtil.ar(
      getAdditionalColumnsImpl(GPlumElementTypes.Misc.GPLUM_INHERITS_TABLE_CLAUSE)
    );
  }

  @NotNull
  @Override
  public Object[] getInheritanceMethods() {
    return INHERITANCE_METHODS;
  }

  @NotNull
  @Override
  public JBIterable<PsiObject> getDasChildren(@Nullable ObjectKind kind) {
    JBIterable<PsiObject> result = super.getDasChildren(kind);
    // A null or NONE kind means all children; partitions are appended after the inherited children
    // only for PARTITION or all.
    boolean all = kind == null || kind == ObjectKind.NONE;

    if (kind == ObjectKind.PARTITION || all) {
      result = result.append(getDeclaredPartitions());
    }

    return result;
  }

  @NotNull
  private List<SqlStubbedDefinitionImpl> getDeclaredPartitions() {
    // The cached value depends on this element, so the partition list is recomputed after the
    // statement changes.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcDeclaredPartitions(), this));
  }

  private List<SqlStubbedDefinitionImpl> calcDeclaredPartitions() {
    SqlClause[] clauses = PsiTreeUtil.getChildrenOfType(this, SqlClause.class);
    if (clauses == null) return ContainerUtil.emptyList();

    // Scans direct clause children in order. The first clause that starts with the PARTITION
    // keyword and holds stubbed definitions supplies the whole result; a partition clause without
    // definitions lets the scan continue.
    for (SqlClause clause: clauses) {
      PsiElement firstChild = clause.getFirstChild();
      if (firstChild == null) return ContainerUtil.emptyList();
      if (firstChild.getNode().getElementType() == GPlumTypes.GPLUM_PARTITION) {
        SqlStubbedDefinitionImpl[] def = PsiTreeUtil.getChildrenOfType(clause, SqlStubbedDefinitionImpl.class);
        if (def != null) {
          return ContainerUtil.list(def);
        }
      }
    }

    return ContainerUtil.emptyList();
  }
}
