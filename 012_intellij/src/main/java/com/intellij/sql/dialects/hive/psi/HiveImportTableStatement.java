/*
 * Models a Hive IMPORT TABLE statement as a table definition whose only columns are those declared
 * in its PARTITION clauses. It has no query expression, is never system or temporary, and gives no
 * column attributes. Both getColumns and the database-model child iteration read one cached column
 * list. That list is rebuilt after any PSI modification by scanning the statement's direct clause
 * children.
 */
package com.intellij.sql.dialects.hive.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.hive.HiveElementTypes;
import com.intellij.sql.dialects.hive.HiveReservedKeywords;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTableStub;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveImportTableStatement extends SqlStubbedDefinitionImpl<SqlTableStub> implements SqlTableDefinition {
  public HiveImportTableStatement(@NotNull ASTNode node) {
    super(node);
  }

  public HiveImportTableStatement(SqlTableStub stub) {
    super(stub, HiveElementTypes.Stubs.HIVE_IMPORT_TABLE_STATEMENT);
  }

  @Override
  public SqlReferenceExpression getNameElement() {
    // The name element is assumed to be a reference expression; any other element kind here fails
    // the cast with a ClassCastException.
    return (SqlReferenceExpression)super.getNameElement();
  }

  @Nullable
  @Override
  public SqlExpression getQueryExpression() {
    return null;
  }

  @Override
  public boolean isSystem() {
    return false;
  }

  @Override
  public boolean isTemporary() {
    return false;
  }

  @NotNull
  @Override
  public Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn element) {
    return DasUtil.NO_ATTRS;
  }

  @NotNull
  @Override
  public JBIterable<PsiObject> getDasChildren(@Nullable ObjectKind kind) {
    // A null or NONE kind asks for every child, and columns are the only children this statement
    // exposes, so any other specific kind gets an empty iterable.
    boolean all = kind == null || kind == ObjectKind.NONE;
    if (kind == ObjectKind.COLUMN || all) {
      return JBIterable.from(getColumns());
    }

    return JBIterable.empty();
  }

  @NotNull
  public List<PsiColumn> getColumns() {
    // The result is cached on this element and tied to the global PSI modification count, so an
    // edit anywhere invalidates it and calcColumns runs again on the next call.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcColumns(), PsiModificationTracker.MODIFICATION_COUNT));
  }

  // Columns declared in PARTITION clauses
  @NotNull
  private List<PsiColumn> calcColumns() {
    List<PsiColumn> columns = ContainerUtil.newArrayList();
    SqlClause[] children = PsiTreeUtil.getChildrenOfType(this, SqlClause.class);
    // getChildrenOfType gives null rather than an empty array when no clause children exist, so
    // that case yields an empty list.
    if (children == null) return columns;
    for (SqlClause child : children) {
      // A clause counts as a partition clause only when its first child is the PARTITION keyword;
      // every other clause is skipped.
      if (SqlImplUtil.getElementType(child.getFirstChild()) != HiveReservedKeywords.HIVE_PARTITION) {
        continue;
      }
      SqlColumnDefinition[] partitionCols = PsiTreeUtil.getChildrenOfType(child, SqlColumnDefinition.class);
      // A PARTITION clause without column definitions ends the scan, returning only the columns
      // gathered so far, so later clauses are not read.
      if (partitionCols == null) return columns;
      columns.addAll(Arrays.asList(partitionCols));
    }
    return columns;
  }
}
