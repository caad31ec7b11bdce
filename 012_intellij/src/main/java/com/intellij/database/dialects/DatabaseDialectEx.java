package com.intellij.database.dialects;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the DBMS dialects, with what the SQL language asks of them besides names: the
 * value type of an object of a data source, and the data type a user-defined type stands for.
 */
public abstract class DatabaseDialectEx implements DatabaseDialect {
  /**
   * The type of the value the object gives where it is used (a column, a routine's result...):
   * the object's data type as the DBMS's SQL dialect sees it; unknown for objects without one.
   */
  public @NotNull SqlType getSqlType(@Nullable PsiElement place, @NotNull DbElement element) {
    if (!(element instanceof DasTypedObject)) return SqlType.UNKNOWN;
    DataType dataType = ((DasTypedObject)element).getDataType();
    SqlLanguageDialect sqlDialect = DbSqlUtil.getSqlDialect(getDbms());
    return sqlDialect instanceof SqlLanguageDialectEx ? SqlTypeFactory.of(dataType, (SqlLanguageDialectEx)sqlDialect) : SqlType.UNKNOWN;
  }

  /**
   * The data type a user-defined type stands for (a domain's base type, a distinct type's
   * source), or null when it is a type of its own.
   */
  public @Nullable DataType convertUDTToDataType(@NotNull DasUserDefinedType type) {
    return null;
  }

  /**
   * Writes a reference to the qualifier object by the identifier (its name), qualified by what the object is in, as
   * seen from the prefix object (null: from nowhere); by default by its schema.
   */
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject prefix, @NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(prefix, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  /**
   * The name of the data type in this DBMS's SQL.
   */
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    return dataType.getSpecification();
  }

  /**
   * The identifier as the DBMS reads it, by the given casing of plain and quoted names; by default as
   * {@link #quoteIdentifier(String, boolean, boolean)} writes it.
   */
  public String quoteIdentifier(String identifier, boolean quote, boolean fixCase, @NotNull Casing casing) {
    return quoteIdentifier(identifier, quote, fixCase);
  }
}
