/*
 * Treats column definitions written inside a Hive partition-by clause as extra columns of the
 * created table, added after the columns the base create-table implementation already reports.
 * When the element is backed by a stub, only the base columns are returned and the partition
 * clause is not searched.
 */
package com.intellij.sql.dialects.hive.psi;

import com.intellij.database.model.PsiColumn;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.hive.HiveTypes;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.impl.SqlCreateTableLikeStatementImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.SqlTableStub;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HiveCreateTableStatementImpl extends SqlCreateTableLikeStatementImpl {
  public HiveCreateTableStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public HiveCreateTableStatementImpl(SqlTableStub stub) {
    super(stub);
  }

  @NotNull
  @Override
  public List<PsiColumn> getAdditionalColumns() {
    List<PsiColumn> columns = super.getAdditionalColumns();
    if (getStub() != null) {
      return columns;
    }

    PsiElement clause = SqlImplUtil.getChildOfType(this, HiveTypes.HIVE_PARTITION_BY_CLAUSE);
    if (clause == null) {
      return columns;
    }
    // The base list is copied before appending, so the list from super stays unchanged; for
    // example, two base columns plus one partition column yield a new list of three.
    final List<PsiColumn> allColumns = ContainerUtil.newArrayList(columns);
    allColumns.addAll(PsiTreeUtil.getChildrenOfTypeAsList(clause, SqlColumnDefinition.class));
    return allColumns;
  }
}
