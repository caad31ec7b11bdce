/*
 * Shared Hive SQL rules built on AbstractDatabaseDialect: backtick quoting, which names may stay
 * unquoted, which DDL features are reported as supported, and how object references and the
 * current schema are written. References are qualified by schema only, and switching schema is
 * rendered as a use statement. Dropping sequences and producing view or procedure definitions
 * throw UnsupportedOperationException instead of returning SQL.
 */
package com.intellij.database.dialects.hive;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HiveDialectBase extends AbstractDatabaseDialect {
  public HiveDialectBase(TypeHelper typeHelper, Casing casing) {
    super(typeHelper, casing);
  }

  @Override
  public char openQuote() {
    return '`';
  }

  @Override
  public char closeQuote() {
    return '`';
  }

  /**
   * Accepts a name that starts with a letter or digit and continues with letters, digits or
   * underscores; an empty name is rejected. E.g. 1_abc passes, _abc fails on its first character
   * and a-b fails on the dash. Character.isLetterOrDigit is Unicode-aware, so non-ASCII letters
   * also pass.
   */
  @Override
  public boolean isValidPlainIdentifier(@NotNull String name) {
    if (name.length() == 0) return false;
    if (!Character.isLetterOrDigit(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') return false;
    }
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return false;
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @NotNull
  @Override
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String name, @Nullable DasObject scope, @NotNull DasObject obj) {
    // Qualifies by the schema that encloses obj and that schema's name, with the remaining four
    // qualifier arguments left null.
    DasObject schemaObj = DasUtil.getSchemaObject(obj);
    return builder.qualifiedRef(scope, name, schemaObj, DasUtil.getName(schemaObj), null, null, null, null);
  }

  @Override
  @NotNull
  public DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable table, boolean selectable) {
    return super.sqlDropView(builder, table, selectable);
  }

  @Override
  @NotNull
  public DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Always throws, so callers must not ask this dialect to drop a sequence.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject objectWithProps) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine routine) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath searchPath) {
    // Only the current entry of the path is used, and a non-schema entry yields null, meaning no
    // statement. E.g. current schema sales gives use followed by the quoted form of sales.
    final ObjectPath object = searchPath.getCurrent();
    final ObjectKind objectKind = object.kind;
    if (objectKind != ObjectKind.SCHEMA) {
      return null;
    }
    return String.format("use %s", quoteIdentifier(object.getDisplayName(), false, false));
  }

}
