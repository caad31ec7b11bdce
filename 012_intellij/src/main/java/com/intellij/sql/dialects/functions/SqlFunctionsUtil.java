package com.intellij.sql.dialects.functions;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.JBIterable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a dialect's built-in functions from "functions.txt" next to the dialect's class: one
 * prototype a line, {@code NAME(param, [param], param...) -> type attr=value ...}; a parameter is
 * {@code name} or {@code name:type}, in brackets when optional, with "..." when repeated; lines of
 * one name make one function; "#" starts a comment.
 */
public final class SqlFunctionsUtil {
  private static final Logger LOG = Logger.getInstance(SqlFunctionsUtil.class);
  /**
   * Groups: 1 name, 2 parameter text, 3 return type, 4 attributes. "SUBSTR(s:string, [n:integer])
   * -> string parens=none" gives "SUBSTR", "s:string, [n:integer]", "string" and " parens=none".
   * Parameter text cannot contain ')'.
   */
  private static final Pattern LINE = Pattern.compile("([A-Za-z_][\\w$.]*)\\s*(?:\\(([^)]*)\\))?\\s*(?:->\\s*([\\w\\[\\] ]+?))?((?:\\s+\\w+=\\S+)*)\\s*");

  private SqlFunctionsUtil() {
  }

  /**
   * The arguments a call of the routine passes (IN and INOUT ones, in order; not its result).
   */
  public static @NotNull JBIterable<DasArgument> getAcceptedArguments(@NotNull DasRoutine routine) {
    // The class filter drops children that are not arguments.
    return JBIterable.from(routine.getDasChildren(ObjectKind.ARGUMENT)).filter(DasArgument.class)
      .filter(argument -> argument.getArgumentDirection().isIn());
  }

  /**
   * Whether a value of the type given may stand where the type expected is: the same category (any numbers where a real
   * number is, dates and times where a timestamp is); nothing is assignable to or from an unknown type.
   */
  public static boolean isAssignable(@NotNull SqlType expected, @NotNull SqlType given) {
    SqlType.Category to = expected.getCategory();
    SqlType.Category from = given.getCategory();
    // Checked first, so an unknown type is not assignable even to itself.
    if (to == SqlType.Category.UNKNOWN || from == SqlType.Category.UNKNOWN) return false;
    if (to == from) return true;
    // Only widening: an integer may stand where a real is expected, not the other way round.
    if (to == SqlType.Category.REAL) return from == SqlType.Category.INTEGER;
    if (to == SqlType.Category.TIMESTAMP || to == SqlType.Category.DATE_TIME) {
      return from == SqlType.Category.DATE || from == SqlType.Category.TIME || from == SqlType.Category.TIMESTAMP || from == SqlType.Category.DATE_TIME;
    }
    return false;
  }

  /**
   * The dialect's functions by upper-case name, in the order of the file.
   */
  public static @NotNull Map<String, SqlFunctionDefinition> loadFunctionDefinition(@NotNull SqlLanguageDialectEx dialect) {
    Map<String, SqlFunctionDefinition> result = new LinkedHashMap<>();
    Map<String, List<String[]>> lines = new LinkedHashMap<>();
    // Looked up next to the dialect's runtime class, so a subclass dialect reads its own file. No
    // file means no functions.
    try (InputStream stream = dialect.getClass().getResourceAsStream("functions.txt")) {
      if (stream == null) return result;
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      for (String line; (line = reader.readLine()) != null; ) {
        // Everything after the first '#' is dropped.
        int comment = line.indexOf('#');
        if (comment >= 0) line = line.substring(0, comment);
        if (line.isBlank()) continue;
        Matcher m = LINE.matcher(line.trim());
        if (!m.matches()) {
          LOG.warn("Cannot read the function " + line + " of " + dialect.getID());
          continue;
        }
        // Lines are grouped by the upper-cased name; the definition keeps the first line's
        // spelling.
        String name = m.group(1).toUpperCase(Locale.ENGLISH);
        lines.computeIfAbsent(name, k -> new ArrayList<>()).add(new String[]{m.group(1), m.group(2), m.group(3), m.group(4)});
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot read the functions of " + dialect.getID(), e);
      // A read error drops every line read so far, leaving no functions.
      return result;
    }
    Map<String, SqlFunctionDefinition.Type> types = dialect.getBuiltInTypes();
    for (Map.Entry<String, List<String[]>> entry : lines.entrySet()) {
      Map<String, String> attributes = new HashMap<>();
      // The function's attributes are those of all its lines; on the same key a later line wins.
      for (String[] line : entry.getValue()) attributes.putAll(readAttributes(line[3]));
      SqlFunctionDefinition definition = new SqlFunctionDefinition(entry.getValue().get(0)[0], attributes);
      List<SqlFunctionDefinition.Prototype> prototypes = new ArrayList<>();
      for (String[] line : entry.getValue()) {
        // Each prototype starts from the merged attributes, and its own line's attributes then
        // override them.
        Map<String, String> protoAttributes = new HashMap<>(attributes);
        protoAttributes.putAll(readAttributes(line[3]));
        prototypes.add(new SqlFunctionDefinition.Prototype(definition, readParameters(line[1], types), type(line[2], types), protoAttributes));
      }
      definition.setPrototypes(prototypes.toArray(SqlFunctionDefinition.EMPTY_PROTOTYPES));
      result.put(entry.getKey(), definition);
    }
    return result;
  }

  private static @NotNull Map<String, String> readAttributes(@Nullable String text) {
    Map<String, String> result = new HashMap<>();
    if (text == null) return result;
    for (String part : text.trim().split("\\s+")) {
      int eq = part.indexOf('=');
      // Parts without '=', or starting with it, are skipped.
      if (eq > 0) result.put(part.substring(0, eq), part.substring(eq + 1));
    }
    return result;
  }

  private static SqlFunctionDefinition.Parameter @NotNull [] readParameters(@Nullable String text, @NotNull Map<String, SqlFunctionDefinition.Type> types) {
    List<SqlFunctionDefinition.Parameter> result = new ArrayList<>();
    if (text != null && !text.isBlank()) {
      for (String part : text.split(",")) {
        String p = part.trim();
        // Brackets mark a parameter as optional only when they enclose the whole part.
        boolean optional = p.startsWith("[") && p.endsWith("]");
        if (optional) p = p.substring(1, p.length() - 1).trim();
        boolean repeated = p.endsWith("...");
        if (repeated) p = p.substring(0, p.length() - 3).trim();
        int colon = p.indexOf(':');
        String name = colon < 0 ? p : p.substring(0, colon).trim();
        // Without a colon, the name is also the type name, so "string" gets the string type. A
        // name that is no known type gives a null type.
        SqlFunctionDefinition.Type type = type(colon < 0 ? name : p.substring(colon + 1).trim(), types);
        result.add(new SqlFunctionDefinition.SimpleParameter(name, type, optional, repeated));
      }
    }
    return result.toArray(new SqlFunctionDefinition.Parameter[0]);
  }

  private static @Nullable SqlFunctionDefinition.Type type(@Nullable String name, @NotNull Map<String, SqlFunctionDefinition.Type> types) {
    // An unknown name, or a missing return type, gives null.
    return name == null ? null : types.get(name.trim().toLowerCase(Locale.ENGLISH));
  }
}
