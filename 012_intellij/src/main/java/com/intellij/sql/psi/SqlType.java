package com.intellij.sql.psi;

import com.intellij.database.model.DataType;
import com.intellij.psi.PsiElement;

import java.sql.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of an SQL value: a category (what the value is like) and the data type as the DBMS
 * names it; a table type also has columns.
 */
public abstract class SqlType {
  /**
   * What a value of the type is like, whatever the DBMS calls the type.
   */
  public enum Category {
    UNKNOWN, BOOLEAN, INTEGER, REAL, STRING, BYTES, DATE, TIME, TIMESTAMP, DATE_TIME, INTERVAL, ARRAY, COLLECTION, RECORD, TABLE, REFERENCE;

    /**
     * The category of a JDBC type code ({@link java.sql.Types}); UNKNOWN for codes of no category.
     */
    /**
     * Whether the type is of this category.
     */
    public boolean is(@Nullable SqlType type) {
      // False for null, so callers need no separate null check.
      return type != null && type.getCategory() == this;
    }

    /**
     * Several codes share a category: NUMERIC and DECIMAL count as REAL, not INTEGER, and BIT
     * counts as BOOLEAN.
     */
    public static @NotNull Category findByJdbcType(int jdbcType) {
      switch (jdbcType) {
        case Types.BIT:
        case Types.BOOLEAN:
          return BOOLEAN;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
          return INTEGER;
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
          return REAL;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
        // SQLXML counts as STRING, and CLOB and NCLOB as STRING, not BYTES.
        case Types.SQLXML:
          return STRING;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
          return BYTES;
        case Types.DATE:
          return DATE;
        case Types.TIME:
        // The time zone is dropped: types with and without it share one category.
        case Types.TIME_WITH_TIMEZONE:
          return TIME;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
          return TIMESTAMP;
        case Types.ARRAY:
          return ARRAY;
        case Types.STRUCT:
          return RECORD;
        case Types.REF:
        case Types.REF_CURSOR:
          return REFERENCE;
        // Any other code, such as OTHER or JAVA_OBJECT, gives UNKNOWN instead of failing.
        default:
          return UNKNOWN;
      }
    }
  }

  /**
   * The shared unknown type: UNKNOWN category and data type, no type element, no type name.
   */
  public static final SqlType UNKNOWN = new SqlPrimitiveType(Category.UNKNOWN, DataType.UNKNOWN, null);

  public abstract @NotNull Category getCategory();

  public abstract @NotNull DataType getDataType();

  /**
   * The element that declares the type (a type's definition, a table for a row type), or null.
   */
  public abstract @Nullable PsiElement getTypeElement();

  /**
   * The type's name as written, or null.
   */
  public abstract @Nullable String getTypeName();

  /**
   * Prefers the written name, else the data type's specification; never null.
   */
  public @NotNull String getDisplayName() {
    String name = getTypeName();
    return name != null ? name : getDataType().getSpecification();
  }

  /**
   * The same type seen as of the category (a row type seen as a table, an unknown type as a
   * string, ...).
   */
  public abstract @NotNull SqlType concretize(@Nullable Category category);

  @Override
  public String toString() {
    // Category then display name, joined by a colon, for debugging.
    return getCategory() + ":" + getDisplayName();
  }
}
