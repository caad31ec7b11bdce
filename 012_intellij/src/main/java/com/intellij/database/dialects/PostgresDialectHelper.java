package com.intellij.database.dialects;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PostgreSQL catalog queries of the dialect: a table's definition, and the pieces of the query that reads a
 * function's signature from pg_proc (each argument's type joined from pg_type as t0, t1, ...), with the builder that
 * writes the signature from its rows. Servers up to 8.0 (isPre81) have no argument modes, no OUT arguments and no
 * argument defaults.
 */
public final class PostgresDialectHelper {
  private PostgresDialectHelper() {
  }

  /**
   * The text as an SQL string literal.
   */
  public static @NotNull String str(@Nullable String s) {
    // Single quotes are doubled, so it's becomes 'it''s'. Null becomes the NULL keyword, not a
    // string.
    return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
  }

  /**
   * The select item that gives the name of the type joined as alias (by {@link #joinType}) under the name.
   */
  public static @NotNull String typeArg(@NotNull String alias, @NotNull String name, @NotNull String column, boolean isPre81) {
    // format_type is strict, so when the join finds no type the result is null. SignatureBuilder
    // reads that null as the end of the arguments.
    return "       pg_catalog.format_type(" + alias + ".oid, NULL) AS " + name;
  }

  /**
   * Joins pg_type as alias on the type id the column holds.
   */
  public static @NotNull String joinType(@NotNull String alias, @NotNull String column, boolean isPre81) {
    // LEFT JOIN keeps the function's row when an index lies past its last argument, so one query
    // serves any arity up to limit.
    return "  LEFT JOIN pg_type " + alias + " ON " + alias + ".oid = " + column;
  }

  /**
   * The select items of the first limit arguments: argtypeN and argnameN, each followed by a comma.
   */
  public static @NotNull String select(int limit, boolean isPre81) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < limit; i++) {
      if (i > 0) sb.append('\n');
      // With limit 2 this gives argtype0, argname0, argtype1, argname1. Every item ends with a
      // comma, so the caller must put another select item after them.
      sb.append(typeArg("t" + i, "argtype" + i, argTypeColumn(i, isPre81), isPre81)).append(",\n");
      // proargnames is a 1-based SQL array, so argument i is read at index i + 1.
      sb.append("       proargnames[").append(i + 1).append("] AS argname").append(i).append(',');
    }
    return sb.toString();
  }

  /**
   * The joins of the types of the first limit arguments, each on a line of its own.
   */
  public static @NotNull String join(int limit, boolean isPre81) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < limit; i++) {
      // The aliases t0, t1, ... must match the ones select uses.
      sb.append(joinType("t" + i, argTypeColumn(i, isPre81), isPre81)).append('\n');
    }
    return sb.toString();
  }

  /**
   * The type of the i-th argument: of all arguments (with OUT ones) where the server keeps them, else of the input ones.
   */
  private static @NotNull String argTypeColumn(int i, boolean isPre81) {
    // proargtypes is a zero-based oidvector and proallargtypes a 1-based array, hence i and i + 1.
    // proallargtypes is null when all arguments are IN, so coalesce falls back to proargtypes;
    // pre-8.1 servers don't have it. For i = 0: "coalesce(proallargtypes[1], proargtypes[0])".
    return isPre81 ? "proargtypes[" + i + "]" : "coalesce(proallargtypes[" + (i + 1) + "], proargtypes[" + i + "])";
  }

  /**
   * CREATE TABLE of the table as the server's catalogs describe it: its columns (type, default, NOT NULL) and its
   * constraints.
   */
  public static @NotNull String getTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws SQLException {
    String schema = DasUtil.getSchema(table);
    // The names are always quoted, so mixed case and special characters survive.
    StringBuilder sb = new StringBuilder("CREATE TABLE ").append(quote(schema)).append('.').append(quote(table.getName())).append("\n(");
    List<String> items = new ArrayList<>();
    // attnum > 0 skips system columns and attisdropped skips dropped ones. Ordering by attnum
    // gives declaration order.
    try (PreparedStatement st = connection.getJdbcConnection().prepareStatement(
      "SELECT a.attname, pg_catalog.format_type(a.atttypid, a.atttypmod), a.attnotnull, pg_catalog.pg_get_expr(d.adbin, d.adrelid)\n" +
      "  FROM pg_catalog.pg_attribute a\n" +
      "  JOIN pg_catalog.pg_class c ON c.oid = a.attrelid\n" +
      "  JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace\n" +
      "  LEFT JOIN pg_catalog.pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum\n" +
      " WHERE n.nspname = ? AND c.relname = ? AND a.attnum > 0 AND NOT a.attisdropped\n" +
      " ORDER BY a.attnum")) {
      st.setString(1, schema);
      st.setString(2, table.getName());
      try (ResultSet rs = st.executeQuery()) {
        while (rs.next()) {
          StringBuilder column = new StringBuilder(quote(rs.getString(1))).append(' ').append(rs.getString(2));
          String def = rs.getString(4);
          // DEFAULT is written before NOT NULL.
          if (def != null) column.append(" DEFAULT ").append(def);
          if (rs.getBoolean(3)) column.append(" NOT NULL");
          items.add(column.toString());
        }
      }
    }
    // Ordering by contype groups the constraints by type, each group sorted by name.
    try (PreparedStatement st = connection.getJdbcConnection().prepareStatement(
      "SELECT co.conname, pg_catalog.pg_get_constraintdef(co.oid)\n" +
      "  FROM pg_catalog.pg_constraint co\n" +
      "  JOIN pg_catalog.pg_class c ON c.oid = co.conrelid\n" +
      "  JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace\n" +
      " WHERE n.nspname = ? AND c.relname = ?\n" +
      " ORDER BY co.contype DESC, co.conname")) {
      st.setString(1, schema);
      st.setString(2, table.getName());
      try (ResultSet rs = st.executeQuery()) {
        while (rs.next()) {
          items.add("CONSTRAINT " + quote(rs.getString(1)) + " " + rs.getString(2));
        }
      }
    }
    // Two items give "CREATE TABLE "s"."t"\n(\n  a int,\n  CONSTRAINT ...\n);".
    return sb.append("\n  ").append(StringUtil.join(items, ",\n  ")).append("\n);").toString();
  }

  private static @NotNull String quote(@NotNull String name) {
    // Double quotes are doubled: a"b becomes "a""b".
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /**
   * Writes a function's arguments and result from a row of the signature query (see {@link #select}).
   */
  public static final class SignatureBuilder {
    private final List<String> myTypes = new ArrayList<>();
    private final List<String> myNames = new ArrayList<>();
    private final String myModes;
    private final List<String> myDefaults;
    private final String myReturnType;
    private final boolean myReturnsSet;

    public SignatureBuilder(boolean isPre81, @NotNull ResultSet rs) throws SQLException {
      // There is no fixed count: the loop stops at the first argtypeN column that is missing or
      // null.
      for (int i = 0; ; i++) {
        String type;
        try {
          type = rs.getString("argtype" + i);
        }
        catch (SQLException e) {
          break; // no more argument columns
        }
        if (type == null) break;
        myTypes.add(type);
        myNames.add(rs.getString("argname" + i));
      }
      String modes = isPre81 ? null : rs.getString("proargmodes");
      // "{i,o,t}" becomes "iot": one character per argument, by position.
      myModes = modes == null ? null : StringUtil.trimEnd(StringUtil.trimStart(modes, "{"), "}").replace(",", "");
      String defaults = isPre81 ? null : rs.getString("proargdefaults");
      // Split at top level because default expressions can hold commas inside calls or strings.
      myDefaults = defaults == null ? new ArrayList<>() : splitTopLevel(defaults);
      myReturnType = rs.getString("rettype");
      myReturnsSet = rs.getBoolean("proretset");
    }

    private char mode(int i) {
      // Without modes every argument is IN, and so is any past the end of the mode string.
      return myModes == null || i >= myModes.length() ? 'i' : myModes.charAt(i);
    }

    /**
     * The arguments, each as [mode] [name] type [DEFAULT value], TABLE columns left for the result.
     */
    public void buildArguments(@NotNull DdlBuilder builder) {
      int inputs = 0;
      for (int i = 0; i < myTypes.size(); i++) {
        char m = mode(i);
        // i (IN), b (INOUT) and v (VARIADIC) take input; o and t do not.
        if (m == 'i' || m == 'b' || m == 'v') inputs++;
      }
      // Defaults belong to the last inputs. With 3 inputs and 1 default, firstDefault is 2 and
      // only the third input gets it.
      int firstDefault = inputs - myDefaults.size();
      boolean first = true;
      int input = 0;
      for (int i = 0; i < myTypes.size(); i++) {
        char m = mode(i);
        // TABLE columns are written by buildReturn instead.
        if (m == 't') continue;
        if (!first) builder.symbol(",").space();
        first = false;
        if (m == 'o') builder.keyword("OUT").space();
        else if (m == 'b') builder.keyword("INOUT").space();
        else if (m == 'v') builder.keyword("VARIADIC").space();
        String name = myNames.get(i);
        if (StringUtil.isNotEmpty(name)) builder.identifier(name).space();
        builder.plain(myTypes.get(i));
        if (m != 'o') {
          // Both bounds keep the index inside myDefaults, even if firstDefault is negative.
          if (input >= firstDefault && input - firstDefault < myDefaults.size()) {
            builder.space().keyword("DEFAULT").space().plain(myDefaults.get(input - firstDefault));
          }
          input++;
        }
      }
    }

    /**
     * The result: TABLE (columns) for a function with TABLE arguments, else [SETOF] its type.
     */
    public void buildReturn(@NotNull DdlBuilder builder) {
      // Any 't' mode makes the result a TABLE, ignoring proretset and rettype.
      if (myModes != null && myModes.indexOf('t') >= 0) {
        builder.keyword("TABLE").space().symbol("(");
        boolean first = true;
        for (int i = 0; i < myTypes.size(); i++) {
          if (mode(i) != 't') continue;
          if (!first) builder.symbol(",").space();
          first = false;
          builder.identifier(StringUtil.notNullize(myNames.get(i))).space().plain(myTypes.get(i));
        }
        builder.symbol(")");
        return;
      }
      if (myReturnsSet) builder.keyword("SETOF").space();
      builder.plain(StringUtil.notNullize(myReturnType));
    }

    /**
     * The expressions of a list separated by commas outside parentheses and quotes.
     */
    private static @NotNull List<String> splitTopLevel(@NotNull String list) {
      List<String> result = new ArrayList<>();
      int depth = 0;
      boolean quoted = false;
      int start = 0;
      for (int i = 0; i < list.length(); i++) {
        char c = list.charAt(i);
        // A doubled quote toggles twice, so 'a''b' stays quoted through the inner pair.
        if (c == '\'') quoted = !quoted;
        else if (!quoted && c == '(') depth++;
        else if (!quoted && c == ')') depth--;
        else if (!quoted && depth == 0 && c == ',') {
          result.add(list.substring(start, i).trim());
          start = i + 1;
        }
      }
      // This adds the last piece. A trailing comma adds no empty item, and an empty list gives
      // none.
      if (start < list.length()) result.add(list.substring(start).trim());
      return result;
    }
  }
}
