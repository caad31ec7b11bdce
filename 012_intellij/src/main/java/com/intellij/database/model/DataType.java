package com.intellij.database.model;

import java.sql.Types;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column, argument or attribute type as the database names it: an optional schema and package, the type name, a
 * size and scale (or an argument that is no number, like "max"), enumerated values, and a suffix such as "[]" or
 * "unsigned". Values are immutable; {@link com.intellij.database.model.properties.DataTypeFactory} creates them.
 */
public final class DataType {
  /**
   * -1 means no size: getSpecification prints a size only when it is 0 or more, so a size of 0
   * prints as "(0)".
   */
  public static final int NO_SIZE = -1;
  /**
   * A scale of 0 is never printed, so numeric(10,0) comes out as "numeric(10)".
   */
  public static final int NO_SCALE = 0;

  /**
   * Printed as "unknown"; ModelConsts.NO_DATA_TYPE is this same instance.
   */
  public static final DataType UNKNOWN = new DataType(null, null, "unknown", NO_SIZE, NO_SCALE, null, null, null, false, Types.OTHER);

  public final @Nullable String schemaName;
  public final @Nullable String packageName;
  public final @NotNull String typeName;
  /** The size (length or precision), or {@link #NO_SIZE}. */
  public final int size;
  public final int scale;
  /** An argument that is no number, as in varchar(max); null if none. */
  public final @Nullable String vagueArg;
  public final @Nullable String suffix;
  /** The values of an enumeration or set type, or null. */
  public final @Nullable List<String> enumValues;
  /** Whether the type is defined by a user (it stands for a database object). */
  public final boolean custom;
  /** The {@link Types} code, or {@link Types#OTHER} when not known. */
  public final int jdbcType;

  public DataType(@Nullable String schemaName,
                  @Nullable String packageName,
                  @NotNull String typeName,
                  int size,
                  int scale,
                  @Nullable String vagueArg,
                  @Nullable String suffix,
                  @Nullable List<String> enumValues,
                  boolean custom,
                  int jdbcType) {
    this.schemaName = schemaName;
    this.packageName = packageName;
    this.typeName = typeName;
    this.size = size;
    this.scale = scale;
    this.vagueArg = vagueArg;
    this.suffix = suffix;
    // List.copyOf makes an unmodifiable copy and throws on a null value, so later changes to the
    // caller's list do not reach this type.
    this.enumValues = enumValues == null ? null : List.copyOf(enumValues);
    this.custom = custom;
    this.jdbcType = jdbcType;
  }

  public @NotNull String getTypeName() {
    return typeName;
  }

  public int getScale() {
    return scale;
  }

  /**
   * The size, such as the length of a character type.
   */
  public int getLength() {
    return size;
  }

  /**
   * The size, such as the precision of a numeric type.
   */
  public int getPrecision() {
    return size;
  }

  /**
   * The type as written in SQL, such as "numeric(10,2)", "varchar(max)", "enum('a','b')" or "public.mood[]".
   */
  public @NotNull String getSpecification() {
    StringBuilder b = new StringBuilder();
    if (schemaName != null) b.append(schemaName).append('.');
    if (packageName != null) b.append(packageName).append('.');
    b.append(typeName);
    // Enumerated values win over vagueArg, which wins over size; only one argument list is ever
    // printed.
    if (enumValues != null) {
      b.append('(');
      for (int i = 0; i < enumValues.size(); i++) {
        if (i > 0) b.append(',');
        // Quotes are doubled, so the value it's becomes 'it''s'.
        b.append('\'').append(enumValues.get(i).replace("'", "''")).append('\'');
      }
      b.append(')');
    }
    else if (vagueArg != null) {
      b.append('(').append(vagueArg).append(')');
    }
    else if (size >= 0) {
      b.append('(').append(size);
      if (scale != NO_SCALE) b.append(',').append(scale);
      b.append(')');
    }
    if (suffix != null) {
      // A bracketed suffix joins directly, as in "int[]"; any other suffix gets a space, as in
      // "int(10) unsigned".
      if (!suffix.startsWith("[")) b.append(' ');
      b.append(suffix);
    }
    return b.toString();
  }

  public @NotNull String getDisplayName() {
    return getSpecification();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DataType)) return false;
    DataType t = (DataType)o;
    return size == t.size && scale == t.scale && custom == t.custom && jdbcType == t.jdbcType &&
           typeName.equals(t.typeName) && Objects.equals(schemaName, t.schemaName) && Objects.equals(packageName, t.packageName) &&
           Objects.equals(vagueArg, t.vagueArg) && Objects.equals(suffix, t.suffix) && Objects.equals(enumValues, t.enumValues);
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields equals compares, so equal types hash alike; types differing
    // only in custom, jdbcType or enumValues share a hash.
    return Objects.hash(schemaName, packageName, typeName, size, scale, vagueArg, suffix);
  }

  @Override
  public String toString() {
    return getSpecification();
  }
}
