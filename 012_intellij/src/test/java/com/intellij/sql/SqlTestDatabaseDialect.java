package com.intellij.sql;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.generic.model.GenericMetaModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;

import java.sql.Types;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database dialect of standard SQL for the SQL language's tests (the real DBMS dialects come
 * with part 2): unquoted names upper case, double quotes, the generic model's kinds.
 */
public class SqlTestDatabaseDialect extends DatabaseDialectEx {
  private static final Casing CASING = Casing.create(Case.UPPER, Case.EXACT);

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Generic (tests)";
  }

  @Override
  public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    return CASING;
  }

  @Override
  public String quoteIdentifier(String identifier, boolean quote, boolean fixCase) {
    if (identifier == null || isQuotedIdentifier(identifier)) return identifier;
    boolean plain = !identifier.isEmpty() && identifier.matches("[A-Za-z_][A-Za-z0-9_]*");
    if (!quote && plain) return fixCase ? identifier.toUpperCase(Locale.ENGLISH) : identifier;
    return '"' + identifier.replace("\"", "\"\"") + '"';
  }

  @Override
  public String unquoteIdentifier(String identifier) {
    return isQuotedIdentifier(identifier) ? identifier.substring(1, identifier.length() - 1).replace("\"\"", "\"") : identifier;
  }

  @Override
  public boolean isQuotedIdentifier(@Nullable String identifier) {
    return identifier != null && identifier.length() >= 2 && identifier.startsWith("\"") && identifier.endsWith("\"");
  }

  @Override
  public char openQuote() {
    return '"';
  }

  @Override
  public char closeQuote() {
    return '"';
  }

  @Override
  public @NotNull MetaModel getMetaModel() {
    return GenericMetaModel.MODEL;
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    return kind.code();
  }

  @Override
  public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
    switch (nativeColumnTypeName.toLowerCase(Locale.ENGLISH)) {
      case "int": case "integer": return Types.INTEGER;
      case "varchar": case "text": return Types.VARCHAR;
      case "boolean": return Types.BOOLEAN;
      default: return Types.OTHER;
    }
  }

  @Override
  public boolean supportsQualifiedAsteriskInCalls() {
    return false;
  }
}
