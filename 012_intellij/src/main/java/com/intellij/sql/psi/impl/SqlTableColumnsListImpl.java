package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table and a list of its columns ("t (a, b)" after REFERENCES or INSERT INTO): the columns are
 * names of the table's columns.
 */
public class SqlTableColumnsListImpl extends SqlCompositeElementImpl implements SqlTableColumnsList {
  public SqlTableColumnsListImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlReferenceList getColumnsReferenceList() {
    return PsiTreeUtil.getChildOfType(this, SqlReferenceList.class);
  }

  /**
   * The reference to the table, or null (the list of a key of the table being defined).
   */
  public @Nullable SqlReferenceExpression getTableReference() {
    // The first reference not aimed at a column is taken as the table; column references are
    // skipped.
    for (SqlReferenceExpression ref : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlReferenceExpression.class)) {
      if (ref.getReferenceElementType().getTargetKind() != ObjectKind.COLUMN) return ref;
    }
    return null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlReferenceExpression table = getTableReference();
    SqlReferenceList columns = getColumnsReferenceList();
    // Only references inside the column list see the table's columns, and without a table nothing
    // is offered.
    if (table == null || lastParent == null || lastParent != columns) return true;
    // The table's columns come from the type of its reference.
    SqlType type = table.getSqlType();
    // When the table's type is not a table type, the walk just continues.
    return !(type instanceof SqlTableType) || SqlImplUtil.processDeclarationsInType((SqlTableType)type, processor, state, place);
  }
}
