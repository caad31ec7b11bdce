/*
 * Describes SQLite to the database tooling: fixed capability flags, the display name and Dbms
 * constant, identifier rules, and SQL that reads stored DDL back from sqlite_master. The two
 * definition builders return a query paired with concatenation settings, and
 * tryToLoadTableDefinition runs the table query over a live connection. Dropping sequences and
 * fetching procedure definitions throw instead of producing SQL. The search path never queries the
 * connection and is always the single schema main.
 */
package com.intellij.database.dialects.sqlite;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqliteDialect extends AbstractDatabaseDialect {
  /**
   * Shared instance; the constructor stays public, so further instances with the same type helper
   * and casing can still be created.
   */
  public static final SqliteDialect INSTANCE = new SqliteDialect();

  public SqliteDialect() {
    super(new TypeHelper.SQLiteTypeHelper(), Casing.create(Case.MIXED, Case.MIXED));
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return "SQLite";
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.SQLITE;
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return true;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) {
    // Both parameters are ignored, so every connection gets the same one-entry path naming schema
    // main.
    return SearchPath.of(ObjectPath.create("main", ObjectKind.SCHEMA));
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  @NotNull
  public Pair<String, DbImplUtil.ConcatenationProps> sqlTableDefinition(@NotNull final DasObject element) {
    // Doubles each quote in the name before splicing it in, so O'Neil becomes
    // O''Neil. Sorting by type descending puts the table row ahead of its index rows, and
    // GROUP_CONCAT joins them with ";" and a newline into a single value.
    return Pair
      .create("select GROUP_CONCAT(s, ';\n') from (select sql as s from sqlite_master where tbl_name = '" +
              element.getName().replace("'", "''") +
              "' and (type = 'table' or type = 'index') order by type desc)", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  @NotNull
  public String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    // The query from sqlTableDefinition yields a single value in column 1, which is why
    // concatStringResults is asked for that column, with the NO_CONCAT setting carried in
    // pair.second.
    final Pair<String, DbImplUtil.ConcatenationProps> pair = sqlTableDefinition(table);
    return DbImplUtil.concatStringResults(connection, connection.getDbms(), pair.first, 1, pair.second);
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @NotNull
  @Override
  public DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Always throws, so callers get a localized error naming SQLite instead of DDL.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Same quoting as sqlTableDefinition, but limited to rows of type 'view' and
    // with no concatenation.
    return Pair.create("select sql as s from sqlite_master where tbl_name = '" +
                       element.getName().replace("'", "''") +
                       "' and type = 'view'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public boolean supportsInsertDefaultValues() {
    return true;
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Throws on every call, in line with supportsProcedureDefinition returning false.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.procedure.definition", getDisplayName()));
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // first char: letter or '_'; the rest: letters, digits, '_' or '$'
    final char c = identifier.charAt(0);
    // Character.isLetter accepts any Unicode letter, so éa passes this test while 1abc is rejected
    // at once.
    if (c != '_' && !Character.isLetter(c)) return false;
    final int len = identifier.length();
    for (int i = 1; i < len; i++) {
      final char cI = identifier.charAt(i);
      // For a_b$1 every later char passes, while for a-b the dash returns false. Only names that
      // pass both local checks reach the inherited check, which can still reject them.
      if (!(Character.isLetterOrDigit(cI) || cI == '_' || cI == '$')) return false;
    }
    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  @NotNull
  public DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder,
                                        @NotNull String identifier,
                                        @Nullable DasObject object,
                                        @NotNull DasObject qualifier) {
    // the qualifier is not written out
    return builder.identifier(object, identifier);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }
}
