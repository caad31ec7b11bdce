package com.intellij.database.dialects.base;

import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A DBMS's names of the JDBC types (templates where "$l" stands for a length, "$p" and "$s" for a precision and a
 * scale: "varchar($l)", "numeric($p,$s)"), and the JDBC type of each of its native type names.
 */
public class TypeHelper {
  private final Map<Integer, String> myNames = new HashMap<>();
  private final Map<String, Integer> myJdbcTypes = new HashMap<>();

  /**
   * The template names the JDBC types; the native name (the template without its arguments) and the other native
   * names read as the first of them.
   */
  protected void add(@NotNull String template, int[] jdbcTypes, String... nativeNames) {
    for (int jdbcType : jdbcTypes) myNames.putIfAbsent(jdbcType, template);
    nativeName(stripArguments(template), jdbcTypes[0]);
    for (String name : nativeNames) nativeName(name, jdbcTypes[0]);
  }

  protected void add(@NotNull String template, int jdbcType, String... nativeNames) {
    add(template, new int[]{jdbcType}, nativeNames);
  }

  protected void nativeName(@NotNull String name, int jdbcType) {
    myJdbcTypes.putIfAbsent(name.toLowerCase(Locale.ROOT), jdbcType);
  }

  /**
   * The DBMS's name of the JDBC type with its arguments (null when the DBMS has no name for it).
   */
  public String getTypeName(int jdbcType, int length, int precision, int scale) {
    String template = myNames.get(jdbcType);
    return template == null ? null : getTypeWithSubstitution(template, length, precision, scale);
  }

  /**
   * The template with its arguments: a length or precision that is not positive leaves its parentheses out, a
   * negative scale leaves out the scale.
   */
  public @NotNull String getTypeWithSubstitution(@NotNull String name, int length, int precision, int scale) {
    String result = name;
    result = length > 0 ? result.replace("$l", String.valueOf(length)) : result.replace("($l)", "");
    if (precision > 0) {
      result = scale >= 0 ? result.replace("$s", String.valueOf(scale)) : result.replace(",$s", "");
      result = result.replace("$p", String.valueOf(precision));
    }
    else {
      result = result.replace("($p,$s)", "").replace("($p)", "");
    }
    return result;
  }

  /**
   * The JDBC type of the native type name (its arguments left out, any case); {@link Types#OTHER} when not known.
   */
  public int findJdbcType(@Nullable String nativeName) {
    if (nativeName == null) return Types.OTHER;
    String lower = nativeName.toLowerCase(Locale.ROOT);
    Integer type = myJdbcTypes.get(stripArguments(lower));
    int paren = lower.indexOf('(');
    if (type == null && paren >= 0) type = myJdbcTypes.get(lower.substring(0, paren).trim());
    return type == null ? Types.OTHER : type;
  }

  private static @NotNull String stripArguments(@NotNull String name) {
    int paren = name.indexOf('(');
    if (paren < 0) return name.trim();
    int close = name.indexOf(')', paren);
    String head = name.substring(0, paren).trim();
    String rest = close < 0 ? "" : name.substring(close + 1).trim();
    return rest.isEmpty() ? head : head + " " + stripArguments(rest);
  }

  private static int[] types(int... types) {
    return types;
  }

  public static class PostgresTypeHelper extends TypeHelper {
    public PostgresTypeHelper() {
      add("boolean", types(Types.BOOLEAN, Types.BIT), "bool");
      add("smallint", types(Types.SMALLINT, Types.TINYINT), "int2", "smallserial");
      add("integer", Types.INTEGER, "int", "int4", "serial");
      add("bigint", Types.BIGINT, "int8", "bigserial");
      add("real", Types.REAL, "float4");
      add("double precision", types(Types.DOUBLE, Types.FLOAT), "float8");
      add("numeric($p,$s)", types(Types.NUMERIC, Types.DECIMAL), "decimal");
      add("char($l)", types(Types.CHAR, Types.NCHAR), "character", "bpchar");
      add("varchar($l)", types(Types.VARCHAR, Types.NVARCHAR), "character varying");
      add("text", types(Types.LONGVARCHAR, Types.CLOB, Types.LONGNVARCHAR, Types.NCLOB));
      add("date", Types.DATE);
      add("time", Types.TIME, "time without time zone");
      add("timestamp", Types.TIMESTAMP, "timestamp without time zone");
      add("timetz", Types.TIME_WITH_TIMEZONE, "time with time zone");
      add("timestamptz", Types.TIMESTAMP_WITH_TIMEZONE, "timestamp with time zone");
      add("bytea", types(Types.VARBINARY, Types.BINARY, Types.LONGVARBINARY, Types.BLOB));
      add("xml", Types.SQLXML);
    }
  }

  public static class MySQLTypeHelper extends TypeHelper {
    public MySQLTypeHelper() {
      add("bit", Types.BIT);
      add("boolean", Types.BOOLEAN, "bool");
      add("tinyint", Types.TINYINT);
      add("smallint", Types.SMALLINT);
      add("int", Types.INTEGER, "integer", "mediumint");
      add("bigint", Types.BIGINT);
      add("float", Types.REAL);
      add("double", types(Types.DOUBLE, Types.FLOAT), "double precision");
      add("decimal($p,$s)", types(Types.DECIMAL, Types.NUMERIC), "numeric");
      add("char($l)", types(Types.CHAR, Types.NCHAR));
      add("varchar($l)", types(Types.VARCHAR, Types.NVARCHAR));
      add("longtext", types(Types.LONGVARCHAR, Types.CLOB, Types.LONGNVARCHAR, Types.NCLOB), "text", "mediumtext", "tinytext");
      add("date", Types.DATE);
      add("time", Types.TIME);
      add("datetime", Types.TIMESTAMP, "timestamp");
      add("binary($l)", Types.BINARY);
      add("varbinary($l)", Types.VARBINARY);
      add("longblob", types(Types.LONGVARBINARY, Types.BLOB), "blob", "mediumblob", "tinyblob");
    }
  }

  public static class SQLiteTypeHelper extends TypeHelper {
    public SQLiteTypeHelper() {
      add("INTEGER", types(Types.INTEGER, Types.BIGINT, Types.SMALLINT, Types.TINYINT, Types.BIT, Types.BOOLEAN), "INT");
      add("REAL", types(Types.REAL, Types.DOUBLE, Types.FLOAT), "DOUBLE", "FLOAT");
      add("NUMERIC", types(Types.NUMERIC, Types.DECIMAL), "DECIMAL");
      add("TEXT", types(Types.VARCHAR, Types.CHAR, Types.LONGVARCHAR, Types.CLOB, Types.NVARCHAR, Types.NCHAR), "VARCHAR", "CHAR", "CLOB");
      add("DATE", Types.DATE);
      add("TIME", Types.TIME);
      add("TIMESTAMP", Types.TIMESTAMP, "DATETIME");
      add("BLOB", types(Types.BLOB, Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY));
    }
  }

  public static class MssqlTypeHelper extends TypeHelper {
    public MssqlTypeHelper() {
      add("bit", types(Types.BIT, Types.BOOLEAN));
      add("tinyint", Types.TINYINT);
      add("smallint", Types.SMALLINT);
      add("int", Types.INTEGER, "integer");
      add("bigint", Types.BIGINT);
      add("real", Types.REAL);
      add("float", types(Types.DOUBLE, Types.FLOAT));
      add("numeric($p,$s)", Types.NUMERIC);
      add("decimal($p,$s)", Types.DECIMAL, "money", "smallmoney");
      add("char($l)", Types.CHAR);
      add("varchar($l)", Types.VARCHAR);
      add("nchar($l)", Types.NCHAR);
      add("nvarchar($l)", Types.NVARCHAR);
      add("varchar(max)", types(Types.LONGVARCHAR, Types.CLOB), "text");
      add("nvarchar(max)", types(Types.LONGNVARCHAR, Types.NCLOB), "ntext");
      add("date", Types.DATE);
      add("time", Types.TIME);
      add("datetime2", Types.TIMESTAMP, "datetime", "smalldatetime");
      add("datetimeoffset", Types.TIMESTAMP_WITH_TIMEZONE);
      add("binary($l)", Types.BINARY);
      add("varbinary($l)", Types.VARBINARY);
      add("varbinary(max)", types(Types.LONGVARBINARY, Types.BLOB), "image");
      add("xml", Types.SQLXML);
    }
  }

  public static class SybaseTypeHelper extends TypeHelper {
    public SybaseTypeHelper() {
      add("bit", types(Types.BIT, Types.BOOLEAN));
      add("tinyint", Types.TINYINT);
      add("smallint", Types.SMALLINT);
      add("int", Types.INTEGER, "integer");
      add("bigint", Types.BIGINT);
      add("real", Types.REAL);
      add("float", types(Types.DOUBLE, Types.FLOAT), "double precision");
      add("numeric($p,$s)", Types.NUMERIC);
      add("decimal($p,$s)", Types.DECIMAL, "money", "smallmoney");
      add("char($l)", Types.CHAR);
      add("varchar($l)", Types.VARCHAR);
      add("nchar($l)", Types.NCHAR);
      add("nvarchar($l)", Types.NVARCHAR);
      add("text", types(Types.LONGVARCHAR, Types.CLOB));
      add("unitext", types(Types.LONGNVARCHAR, Types.NCLOB));
      add("date", Types.DATE);
      add("time", Types.TIME);
      add("datetime", Types.TIMESTAMP, "smalldatetime", "bigdatetime");
      add("binary($l)", Types.BINARY);
      add("varbinary($l)", Types.VARBINARY);
      add("image", types(Types.LONGVARBINARY, Types.BLOB));
    }
  }

  public static class H2TypeHelper extends TypeHelper {
    public H2TypeHelper() {
      add("BOOLEAN", types(Types.BOOLEAN, Types.BIT));
      add("TINYINT", Types.TINYINT);
      add("SMALLINT", Types.SMALLINT);
      add("INTEGER", Types.INTEGER, "INT");
      add("BIGINT", Types.BIGINT);
      add("REAL", Types.REAL);
      add("DOUBLE PRECISION", types(Types.DOUBLE, Types.FLOAT), "DOUBLE", "FLOAT");
      add("NUMERIC($p,$s)", Types.NUMERIC);
      add("DECIMAL($p,$s)", Types.DECIMAL);
      add("CHARACTER($l)", types(Types.CHAR, Types.NCHAR), "CHAR");
      add("CHARACTER VARYING($l)", types(Types.VARCHAR, Types.NVARCHAR), "VARCHAR");
      add("CHARACTER LARGE OBJECT", types(Types.CLOB, Types.LONGVARCHAR, Types.NCLOB, Types.LONGNVARCHAR), "CLOB");
      add("DATE", Types.DATE);
      add("TIME", Types.TIME);
      add("TIMESTAMP", Types.TIMESTAMP);
      add("TIME WITH TIME ZONE", Types.TIME_WITH_TIMEZONE);
      add("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE);
      add("BINARY($l)", Types.BINARY);
      add("BINARY VARYING($l)", Types.VARBINARY, "VARBINARY");
      add("BINARY LARGE OBJECT", types(Types.BLOB, Types.LONGVARBINARY), "BLOB");
    }
  }

  public static class HSQLTypeHelper extends TypeHelper {
    public HSQLTypeHelper() {
      add("BOOLEAN", Types.BOOLEAN);
      add("BIT($l)", Types.BIT);
      add("TINYINT", Types.TINYINT);
      add("SMALLINT", Types.SMALLINT);
      add("INTEGER", Types.INTEGER, "INT");
      add("BIGINT", Types.BIGINT);
      add("DOUBLE", types(Types.DOUBLE, Types.FLOAT, Types.REAL), "FLOAT", "REAL");
      add("NUMERIC($p,$s)", Types.NUMERIC);
      add("DECIMAL($p,$s)", Types.DECIMAL);
      add("CHARACTER($l)", types(Types.CHAR, Types.NCHAR), "CHAR");
      add("VARCHAR($l)", types(Types.VARCHAR, Types.NVARCHAR), "CHARACTER VARYING");
      add("LONGVARCHAR", Types.LONGVARCHAR);
      add("CLOB", types(Types.CLOB, Types.NCLOB));
      add("DATE", Types.DATE);
      add("TIME", Types.TIME);
      add("TIMESTAMP", Types.TIMESTAMP);
      add("TIME WITH TIME ZONE", Types.TIME_WITH_TIMEZONE);
      add("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE);
      add("BINARY($l)", Types.BINARY);
      add("VARBINARY($l)", Types.VARBINARY);
      add("LONGVARBINARY", Types.LONGVARBINARY);
      add("BLOB", Types.BLOB);
    }
  }

  public static class DB2TypeHelper extends TypeHelper {
    public DB2TypeHelper() {
      add("BOOLEAN", types(Types.BOOLEAN, Types.BIT));
      add("SMALLINT", types(Types.SMALLINT, Types.TINYINT));
      add("INTEGER", Types.INTEGER, "INT");
      add("BIGINT", Types.BIGINT);
      add("REAL", Types.REAL);
      add("DOUBLE", types(Types.DOUBLE, Types.FLOAT), "FLOAT");
      add("DECIMAL($p,$s)", types(Types.DECIMAL, Types.NUMERIC), "NUMERIC", "DECFLOAT");
      add("CHAR($l)", types(Types.CHAR, Types.NCHAR), "GRAPHIC");
      add("VARCHAR($l)", types(Types.VARCHAR, Types.NVARCHAR), "VARGRAPHIC");
      add("CLOB", types(Types.CLOB, Types.LONGVARCHAR, Types.NCLOB, Types.LONGNVARCHAR), "DBCLOB");
      add("DATE", Types.DATE);
      add("TIME", Types.TIME);
      add("TIMESTAMP", Types.TIMESTAMP);
      add("BINARY($l)", Types.BINARY);
      add("VARBINARY($l)", Types.VARBINARY);
      add("BLOB", types(Types.BLOB, Types.LONGVARBINARY));
      add("XML", Types.SQLXML);
    }
  }

  public static class HiveTypeHelper extends TypeHelper {
    public HiveTypeHelper() {
      add("boolean", types(Types.BOOLEAN, Types.BIT));
      add("tinyint", Types.TINYINT);
      add("smallint", Types.SMALLINT);
      add("int", Types.INTEGER, "integer");
      add("bigint", Types.BIGINT);
      add("float", Types.REAL);
      add("double", types(Types.DOUBLE, Types.FLOAT), "double precision");
      add("decimal($p,$s)", types(Types.DECIMAL, Types.NUMERIC), "numeric");
      add("char($l)", types(Types.CHAR, Types.NCHAR));
      add("varchar($l)", types(Types.VARCHAR, Types.NVARCHAR));
      add("string", types(Types.LONGVARCHAR, Types.CLOB, Types.LONGNVARCHAR, Types.NCLOB));
      add("date", Types.DATE);
      add("timestamp", types(Types.TIMESTAMP, Types.TIME));
      add("binary", types(Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB));
    }
  }

  public static class SFlakeTypeHelper extends TypeHelper {
    public SFlakeTypeHelper() {
      add("BOOLEAN", types(Types.BOOLEAN, Types.BIT));
      add("NUMBER($p,$s)", types(Types.NUMERIC, Types.DECIMAL, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT),
          "DECIMAL", "NUMERIC", "INT", "INTEGER", "BIGINT", "SMALLINT", "TINYINT", "BYTEINT");
      add("FLOAT", types(Types.DOUBLE, Types.FLOAT, Types.REAL), "DOUBLE", "REAL", "FLOAT4", "FLOAT8", "DOUBLE PRECISION");
      add("CHAR($l)", types(Types.CHAR, Types.NCHAR), "CHARACTER");
      add("VARCHAR($l)", types(Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB), "STRING", "TEXT");
      add("DATE", Types.DATE);
      add("TIME", Types.TIME);
      add("TIMESTAMP_NTZ", Types.TIMESTAMP, "TIMESTAMP", "DATETIME", "TIMESTAMPNTZ");
      add("TIMESTAMP_TZ", Types.TIMESTAMP_WITH_TIMEZONE, "TIMESTAMPTZ", "TIMESTAMP_LTZ", "TIMESTAMPLTZ");
      add("BINARY($l)", types(Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB), "VARBINARY");
    }
  }

  public static class VerticaTypeHelper extends TypeHelper {
    public VerticaTypeHelper() {
      add("boolean", types(Types.BOOLEAN, Types.BIT));
      add("int", types(Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT), "integer", "bigint", "smallint", "tinyint", "int8");
      add("float", types(Types.DOUBLE, Types.FLOAT, Types.REAL), "double precision", "real", "float8");
      add("numeric($p,$s)", types(Types.NUMERIC, Types.DECIMAL), "decimal", "number", "money");
      add("char($l)", types(Types.CHAR, Types.NCHAR));
      add("varchar($l)", types(Types.VARCHAR, Types.NVARCHAR));
      add("long varchar", types(Types.LONGVARCHAR, Types.CLOB, Types.LONGNVARCHAR, Types.NCLOB));
      add("date", Types.DATE);
      add("time", Types.TIME);
      add("timestamp", Types.TIMESTAMP, "datetime", "smalldatetime");
      add("timetz", Types.TIME_WITH_TIMEZONE);
      add("timestamptz", Types.TIMESTAMP_WITH_TIMEZONE);
      add("binary($l)", Types.BINARY);
      add("varbinary($l)", Types.VARBINARY, "bytea", "raw");
      add("long varbinary", types(Types.LONGVARBINARY, Types.BLOB));
    }
  }

  public static class ExasolTypeHelper extends TypeHelper {
    public ExasolTypeHelper() {
      add("BOOLEAN", types(Types.BOOLEAN, Types.BIT), "BOOL");
      add("DECIMAL($p,$s)", types(Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT),
          "NUMERIC", "NUMBER", "INT", "INTEGER", "BIGINT", "SMALLINT", "TINYINT");
      add("DOUBLE", types(Types.DOUBLE, Types.FLOAT, Types.REAL), "DOUBLE PRECISION", "FLOAT", "REAL");
      add("CHAR($l)", types(Types.CHAR, Types.NCHAR));
      add("VARCHAR($l)", types(Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB), "CLOB", "LONG VARCHAR");
      add("DATE", Types.DATE);
      add("TIMESTAMP", types(Types.TIMESTAMP, Types.TIME));
      add("TIMESTAMP WITH LOCAL TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE);
    }
  }

  public static class CHouseTypeHelper extends TypeHelper {
    public CHouseTypeHelper() {
      add("UInt8", types(Types.BOOLEAN, Types.BIT), "Bool", "Boolean");
      add("Int8", Types.TINYINT);
      add("Int16", Types.SMALLINT);
      add("Int32", Types.INTEGER);
      add("Int64", Types.BIGINT);
      add("Float32", Types.REAL);
      add("Float64", types(Types.DOUBLE, Types.FLOAT));
      add("Decimal($p,$s)", types(Types.DECIMAL, Types.NUMERIC));
      add("FixedString($l)", types(Types.CHAR, Types.NCHAR, Types.BINARY));
      add("String", types(Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB));
      add("Date", Types.DATE);
      add("DateTime", types(Types.TIMESTAMP, Types.TIME));
    }
  }

  public static class CassandraTypeHelper extends TypeHelper {
    public CassandraTypeHelper() {
      add("boolean", types(Types.BOOLEAN, Types.BIT));
      add("tinyint", Types.TINYINT);
      add("smallint", Types.SMALLINT);
      add("int", Types.INTEGER);
      add("bigint", Types.BIGINT, "counter");
      add("float", Types.REAL);
      add("double", types(Types.DOUBLE, Types.FLOAT));
      add("decimal", types(Types.DECIMAL, Types.NUMERIC), "varint");
      add("text", types(Types.VARCHAR, Types.CHAR, Types.NVARCHAR, Types.NCHAR, Types.LONGVARCHAR, Types.CLOB), "varchar", "ascii");
      add("date", Types.DATE);
      add("time", Types.TIME);
      add("timestamp", Types.TIMESTAMP);
      add("blob", types(Types.BLOB, Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY));
    }
  }
}
