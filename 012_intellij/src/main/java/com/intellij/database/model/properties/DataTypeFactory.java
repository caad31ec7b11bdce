package com.intellij.database.model.properties;

import com.intellij.database.model.DataType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates data types from their SQL text and writes them back (the serialized form is the specification).
 */
public final class DataTypeFactory {
  /**
   * Keys are lower case to match jdbcTypeOf; Map.ofEntries throws at class load on a duplicate
   * key.
   */
  private static final Map<String, Integer> JDBC_TYPES = Map.ofEntries(
    Map.entry("bit", Types.BIT), Map.entry("boolean", Types.BOOLEAN), Map.entry("bool", Types.BOOLEAN),
    Map.entry("tinyint", Types.TINYINT), Map.entry("smallint", Types.SMALLINT), Map.entry("int2", Types.SMALLINT),
    Map.entry("int", Types.INTEGER), Map.entry("integer", Types.INTEGER), Map.entry("int4", Types.INTEGER), Map.entry("mediumint", Types.INTEGER),
    Map.entry("bigint", Types.BIGINT), Map.entry("int8", Types.BIGINT),
    Map.entry("real", Types.REAL), Map.entry("float4", Types.REAL), Map.entry("float", Types.FLOAT),
    Map.entry("double", Types.DOUBLE), Map.entry("double precision", Types.DOUBLE), Map.entry("float8", Types.DOUBLE),
    Map.entry("numeric", Types.NUMERIC), Map.entry("decimal", Types.DECIMAL), Map.entry("number", Types.NUMERIC),
    Map.entry("char", Types.CHAR), Map.entry("character", Types.CHAR), Map.entry("nchar", Types.NCHAR),
    Map.entry("varchar", Types.VARCHAR), Map.entry("character varying", Types.VARCHAR), Map.entry("varchar2", Types.VARCHAR),
    Map.entry("nvarchar", Types.NVARCHAR), Map.entry("nvarchar2", Types.NVARCHAR), Map.entry("text", Types.VARCHAR),
    Map.entry("clob", Types.CLOB), Map.entry("nclob", Types.NCLOB), Map.entry("blob", Types.BLOB),
    Map.entry("binary", Types.BINARY), Map.entry("varbinary", Types.VARBINARY), Map.entry("bytea", Types.BINARY),
    Map.entry("date", Types.DATE), Map.entry("time", Types.TIME), Map.entry("timestamp", Types.TIMESTAMP),
    Map.entry("datetime", Types.TIMESTAMP), Map.entry("timestamptz", Types.TIMESTAMP_WITH_TIMEZONE),
    Map.entry("timestamp with time zone", Types.TIMESTAMP_WITH_TIMEZONE), Map.entry("xml", Types.SQLXML));

  private DataTypeFactory() {}

  /**
   * Reads a type as written in SQL: {@code [schema.[package.]]name[(args)][ suffix]}, where the arguments are a size
   * and scale, quoted values (an enumeration) or any other text (kept as it stands).
   */
  public static @NotNull DataType of(@NotNull String specification) {
    String text = specification.trim();
    // Parentheses inside quotes do not count. "varchar(10) array" gives name varchar, args "10",
    // suffix "array".
    int open = indexOutsideQuotes(text, '(', 0);
    String head = open < 0 ? text : text.substring(0, open).trim();
    String args = null;
    String suffix = null;
    if (open >= 0) {
      // An unclosed parenthesis takes the rest as arguments and leaves no suffix.
      int close = closingParen(text, open);
      args = text.substring(open + 1, close < 0 ? text.length() : close);
      suffix = close < 0 ? null : text.substring(close + 1).trim();
    }
    else {
      // Without parentheses an array suffix still splits off: "int[]" gives name int, suffix "[]".
      // A bracket at the start stays in the name.
      int bracket = head.indexOf('[');
      if (bracket > 0) {
        suffix = head.substring(bracket);
        head = head.substring(0, bracket).trim();
      }
    }
    String[] names = splitQualified(head);
    return create(names[0], names[1], names[2], args, suffix, false);
  }

  /**
   * A type with the given name, size and scale, as an introspector reads them from a catalog: a size unit of NONE (or a
   * negative size) gives a type without size, the largest size the unbounded form ("max"); the unit a size counts in is
   * not written (the size stands alone);
   * the suffix (such as an array's brackets) follows the arguments, an array also takes "[]".
   */
  public static @NotNull DataType of(@Nullable String schemaName,
                                     @NotNull String typeName,
                                     int size,
                                     int scale,
                                     @Nullable com.intellij.database.model.LengthUnit sizeUnit,
                                     @Nullable String suffix,
                                     boolean isArray,
                                     boolean custom) {
    // A null unit still counts as sized; a negative size or NONE drops the scale too.
    boolean sized = size >= 0 && sizeUnit != com.intellij.database.model.LengthUnit.NONE;
    // the largest size stands for the unbounded form, written "max"
    boolean max = sized && size == Integer.MAX_VALUE;
    // An array appends "[]" after any suffix: " x" becomes " x[]", and null becomes "[]".
    String fullSuffix = isArray ? (suffix == null ? "" : suffix) + "[]" : suffix;
    return new DataType(schemaName, null, typeName, sized && !max ? size : DataType.NO_SIZE, sized && !max ? scale : DataType.NO_SCALE,
                        max ? "max" : null, fullSuffix, null, custom, jdbcTypeOf(typeName));
  }

  /**
   * A type with the given name and argument text (what stands between the parentheses).
   */
  public static @NotNull DataType ofArgs(@Nullable String schemaName, @NotNull String typeName, @Nullable String args, boolean custom) {
    return create(schemaName, null, typeName, args, null, custom);
  }

  /**
   * An enumeration type with the given values.
   */
  public static @NotNull DataType ofValues(@Nullable String schemaName,
                                           @Nullable String packageName,
                                           @NotNull String typeName,
                                           @NotNull List<String> values,
                                           boolean custom) {
    return new DataType(schemaName, packageName, typeName, DataType.NO_SIZE, DataType.NO_SCALE, null, null, values, custom,
                        jdbcTypeOf(typeName));
  }

  /**
   * of reads back what getSpecification writes, so the specification is the serialized form.
   */
  public static @NotNull String serialize(@NotNull DataType type) {
    return type.getSpecification();
  }

  public static @NotNull DataType deserialize(@NotNull String text) {
    return of(text);
  }

  private static DataType create(@Nullable String schemaName,
                                 @Nullable String packageName,
                                 @NotNull String typeName,
                                 @Nullable String args,
                                 @Nullable String suffix,
                                 boolean custom) {
    int size = DataType.NO_SIZE;
    int scale = DataType.NO_SCALE;
    String vagueArg = null;
    List<String> values = null;
    if (args != null) {
      String a = args.trim();
      // A quote at the start makes the whole argument text an enumeration.
      if (a.startsWith("'")) {
        values = readValues(a);
      }
      else if (a.matches("-?\\d+(\\s*,\\s*-?\\d+)?")) {
        int comma = a.indexOf(',');
        size = Integer.parseInt((comma < 0 ? a : a.substring(0, comma)).trim());
        if (comma >= 0) scale = Integer.parseInt(a.substring(comma + 1).trim());
      }
      else {
        // Anything else, such as "max", "10 byte" or the empty text of "()", is kept trimmed.
        vagueArg = a;
      }
    }
    return new DataType(schemaName, packageName, typeName, size, scale, vagueArg,
                        suffix == null || suffix.isEmpty() ? null : suffix, values, custom, jdbcTypeOf(typeName));
  }

  private static int jdbcTypeOf(@NotNull String typeName) {
    // The English locale makes the lowering independent of the default locale. Names not in the
    // map give Types.OTHER.
    Integer code = JDBC_TYPES.get(typeName.toLowerCase(Locale.ENGLISH));
    return code != null ? code : Types.OTHER;
  }

  private static List<String> readValues(String args) {
    List<String> values = new ArrayList<>();
    StringBuilder current = null;
    for (int i = 0; i < args.length(); i++) {
      char c = args.charAt(i);
      if (current == null) {
        // Text outside quotes, such as commas and blanks, is skipped.
        if (c == '\'') current = new StringBuilder();
      }
      else if (c == '\'') {
        // A doubled quote is one quote: 'it''s','b' reads as [it's, b].
        if (i + 1 < args.length() && args.charAt(i + 1) == '\'') {
          current.append('\'');
          i++;
        }
        else {
          values.add(current.toString());
          current = null;
        }
      }
      else {
        current.append(c);
      }
    }
    // A value whose closing quote is missing is dropped.
    return values;
  }

  /**
   * Schema, package and type name of a qualified name; a name with blanks (like "double precision") is one name.
   */
  private static String[] splitQualified(String head) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    int dot;
    // Dots inside quotes do not split.
    while ((dot = indexOutsideQuotes(head, '.', start)) >= 0) {
      parts.add(head.substring(start, dot));
      start = dot + 1;
    }
    parts.add(head.substring(start));
    // A head with a blank and no double quote is one type name even if it has dots, as in "double
    // precision".
    if (parts.size() == 1 || head.indexOf(' ') >= 0 && head.indexOf('"') < 0) return new String[]{null, null, head};
    if (parts.size() == 2) return new String[]{parts.get(0), null, parts.get(1)};
    // Beyond three parts the rest is the type name: "a.b.c.d" gives schema a, package b, name c.d.
    return new String[]{parts.get(0), parts.get(1), String.join(".", parts.subList(2, parts.size()))};
  }

  private static int indexOutsideQuotes(String s, char what, int from) {
    // A quote runs to the next quote of the same character, and the other kind inside it is plain
    // text. An unclosed quote hides the rest of the string.
    char quote = 0;
    for (int i = from; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote) quote = 0;
      }
      else if (c == '\'' || c == '"') {
        quote = c;
      }
      else if (c == what) {
        return i;
      }
    }
    return -1;
  }

  private static int closingParen(String s, int open) {
    // Depth counts the opening paren itself, so the result is its partner: in "t(a(b)) x" the
    // second ')' closes.
    int depth = 0;
    char quote = 0;
    for (int i = open; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote) quote = 0;
      }
      else if (c == '\'' || c == '"') {
        quote = c;
      }
      else if (c == '(') {
        depth++;
      }
      else if (c == ')' && --depth == 0) {
        return i;
      }
    }
    return -1;
  }
}
