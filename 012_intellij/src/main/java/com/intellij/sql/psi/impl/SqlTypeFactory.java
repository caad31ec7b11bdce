package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlPrimitiveType;
import com.intellij.sql.psi.SqlType;

import java.sql.Types;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Makes {@link SqlType}s of data types: the category comes from the dialect (or is given).
 */
public final class SqlTypeFactory {
  /** The type of a reference to an object that has no value type (a sequence, a schema, an operator...). */
  public static final SqlType REFERENCE =
    new SqlPrimitiveType(SqlType.Category.REFERENCE, new DataType(null, null, "reference", DataType.NO_SIZE, DataType.NO_SCALE,
                                                                  null, null, null, false, Types.REF), null);

  private SqlTypeFactory() {
  }

  @NotNull
  public static SqlType of(@NotNull DataType dataType, @NotNull SqlLanguageDialectEx dialect) {
    if (dataType == DataType.UNKNOWN) return SqlType.UNKNOWN;
    return new SqlPrimitiveType(dialect.getTypeCategory(dataType), dataType, null);
  }

  @NotNull
  public static SqlType of(@NotNull DataType dataType, @NotNull SqlType.Category category) {
    return new SqlPrimitiveType(category, dataType, null);
  }

  /**
   * The type a dialect gives values of the category when nothing more is known: the category's
   * name as the type name.
   */
  @NotNull
  public static SqlType defaultType(@NotNull SqlType.Category category, @NotNull SqlLanguageDialectEx dialect) {
    if (category == SqlType.Category.UNKNOWN) return SqlType.UNKNOWN;
    if (category == SqlType.Category.REFERENCE) return REFERENCE;
    String name = category.name().toLowerCase(Locale.ENGLISH);
    return new SqlPrimitiveType(category, new DataType(null, null, name, DataType.NO_SIZE, DataType.NO_SCALE, null, null, null, false,
                                                       jdbcTypeOf(category)), null);
  }

  /**
   * The data type of a row of the columns: "table(name type, ...)".
   */
  @NotNull
  public static <T extends DasTypedObject> DataType createTableDataType(@NotNull List<T> columns) {
    StringBuilder sb = new StringBuilder("table(");
    for (int i = 0; i < columns.size(); i++) {
      T column = columns.get(i);
      if (i > 0) sb.append(", ");
      sb.append(column.getName()).append(' ').append(column.getDataType().getSpecification());
    }
    sb.append(')');
    return new DataType(null, null, sb.toString(), DataType.NO_SIZE, DataType.NO_SCALE, null, null, null, false, Types.STRUCT);
  }

  private static int jdbcTypeOf(@NotNull SqlType.Category category) {
    switch (category) {
      case BOOLEAN: return Types.BOOLEAN;
      case INTEGER: return Types.INTEGER;
      case REAL: return Types.DOUBLE;
      case STRING: return Types.VARCHAR;
      case BYTES: return Types.VARBINARY;
      case DATE: return Types.DATE;
      case TIME: return Types.TIME;
      case TIMESTAMP:
      case DATE_TIME: return Types.TIMESTAMP;
      case ARRAY: return Types.ARRAY;
      case RECORD:
      case TABLE: return Types.STRUCT;
      default: return Types.OTHER;
    }
  }
}
