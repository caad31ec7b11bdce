/*
 * Supplies the Transact-SQL behaviour shared by the dialects built on it: bracket quoting,
 * identifier validation, capability flags, TOP-based row limits and hex binary literals. The
 * search path is modelled as a single current database: tryToLoadSearchPath reads it with
 * db_name() and sqlSetSearchPath switches it with a use statement. Subclasses provide the type
 * helper and the casing of unquoted identifiers through the constructor.
 */
package com.intellij.database.dialects.mssql;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTsqlDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected AbstractTsqlDialect(TypeHelper helper, Casing unquotedIdentifierCase) {
    super(helper, unquotedIdentifierCase);
  }

  /**
   * Brackets delimit quoted identifiers, as in [order details].
   */
  @Override
  public char closeQuote() {
    return ']';
  }

  @Override
  public char openQuote() {
    return '[';
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String input) {
    // The first character must be a letter, underscore or #, and later ones may also be digits or
    // $. For example, #tmp and a$1 pass these checks while 1abc and a-b fail; names that pass
    // still go through the base check.
    char start = input.charAt(0);
    if (!Character.isLetter(start) && !(start == '_' || start == '#')) {
      return false;
    }
    for (int i = 1, len = input.length(); i < len; ++i) {
      char c = input.charAt(i);
      if (!Character.isLetterOrDigit(c) && !(c == '_' || c == '$' || c == '#')) {
        return false;
      }
    }
    return super.isValidPlainIdentifier(input);
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return true;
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
  protected void sqlParameter(@NotNull DdlBuilder sb, DasArgument argument, boolean delimitColumnName) {
    DialectUtils.sqlParameter(sb, argument, delimitColumnName, 2, false);
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder sb, @NotNull DasObject obj, boolean ifExists) {
    // Sequences are not dropped through this dialect: the call always throws
    // UnsupportedOperationException with a localized message naming the dialect.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @Override
  public ObjectKind getSearchPathObjectKind() {
    // The search path is one database deep, matching the DATABASE paths built and consumed below.
    return ObjectKind.DATABASE;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource dataSource, @NotNull DatabaseConnection connection) throws SQLException {

    // db_name() returns the current database; the alias a is the key read back from the row map.
    String sql = "select db_name() as a";

    final Map<String, Object> map = DbImplUtil.resultRowAsMap(connection, sql);
    final Object o = map.get("a");
    // A null value gives no search path, and otherwise the string becomes a single DATABASE-level
    // ObjectPath.
    return o == null ? null : SearchPath.of(ObjectPath.create(o.toString(), ObjectKind.DATABASE));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath dbPath = path.getCurrent();
    // Only a database can be switched to with use, so any other current kind yields null, meaning
    // no statement.
    if (dbPath.kind != ObjectKind.DATABASE) {
      return null;
    }
    // Produces a statement of the form use followed by the current database name as returned by
    // quoteIdentifier.
    return String.format("use %s", quoteIdentifier(dbPath.getName(), false, false));
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // The hex text from DialectUtils follows a 0x prefix, the T-SQL form of a binary literal.
    return "0x" + DialectUtils.toHexString(binaryData);
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return true;
  }

  /**
   * The limit belongs at the start of the query, so appendLimit emits TOP n there, as in select
   * TOP 10 * from t, rather than as a trailing clause.
   */
  @Override
  protected @NotNull LimitPlace getPlaceForLimit(@Nullable DasDataSource dataSource) {
    return LimitPlace.BEGIN;
  }

  @Override
  protected @NotNull DdlBuilder appendLimit(@NotNull DdlBuilder builder, @Nullable DasDataSource dataSource, int rowLimit) {
    return top(builder, "TOP", rowLimit);
  }
}
