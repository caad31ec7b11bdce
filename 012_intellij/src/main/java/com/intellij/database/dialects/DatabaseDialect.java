package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a DBMS is like as far as names and kinds go: the casing of names, how identifiers are
 * quoted, the kinds of objects and how they nest. One per DBMS, registered on {@link #EP}.
 */
public interface DatabaseDialect extends CasingProvider {
  /**
   * Dialects are found per DBMS through this extension point; DatabaseDialects wraps the lookup.
   */
  DbmsExtension<DatabaseDialect> EP = new DbmsExtension<>("com.intellij.database.dialect");

  @NotNull Dbms getDbms();

  @NotNull String getDisplayName();

  /**
   * The identifier as the DBMS reads it: quoted when asked to (or when it needs quotes), its
   * letters cased the DBMS's way when fixCase and it stays unquoted.
   */
  String quoteIdentifier(String identifier, boolean quote, boolean fixCase);

  /**
   * The identifier without its quotes (the same text when it is not quoted).
   */
  String unquoteIdentifier(String identifier);

  boolean isQuotedIdentifier(@Nullable String identifier);

  /**
   * Open and close quotes are asked for separately, so a dialect may use a pair such as '[' and
   * ']'.
   */
  char openQuote();

  char closeQuote();

  /**
   * The kinds of objects of the DBMS and how they nest.
   */
  @NotNull MetaModel getMetaModel();

  /**
   * The DBMS's word for objects of the kind ("table", "schema", "package body"...).
   */
  @NotNull String getNameForKind(@NotNull ObjectKind kind);

  /**
   * The {@link java.sql.Types} code of a native type name ({@link java.sql.Types#OTHER} when not
   * known).
   */
  int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName);

  /**
   * Whether "t.*" may be an argument of a routine call.
   */
  boolean supportsQualifiedAsteriskInCalls();
}
