/*
 * Keeps hidden stored SQL Server columns out of INSERT statements and applies the default
 * ModelHelper rule to every other column.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.util.DbImplUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class MssqlModelHelper implements ModelHelper {
  @Override
  public boolean mustParticipateInInsert(@NotNull DasColumn column) {
    // Columns that do not unwrap to a stored column cast to null and skip the hidden check.
    MsStoredColumn realColumn = ObjectUtils.tryCast(DbImplUtil.unwrap(column), MsStoredColumn.class);
    return (realColumn == null || !realColumn.isHidden()) && ModelHelper.super.mustParticipateInInsert(column);
  }
}
