package com.intellij.database.introspection;

import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Making introspection scopes: from databases and their schemas, from a scope's state text, and turned inside out for
 * a DBMS whose schemas are its databases (MySQL).
 */
public final class IntrospectionScopes {
  private IntrospectionScopes() {
  }

  /**
   * An empty state gives the shared EMPTY_SCOPE rather than a new empty scope.
   */
  public static @NotNull IntrospectionScope scopeOf(@NotNull MultiMap<String, String> state) {
    Map<String, Set<String>> scope = new LinkedHashMap<>();
    for (Map.Entry<String, Collection<String>> e : state.entrySet()) scope.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
    return scope.isEmpty() ? IntrospectionScope.EMPTY_SCOPE : new IntrospectionScope(scope);
  }

  /**
   * The scope of a state text as {@link IntrospectionScope#exportState()} writes it; empty for null or blank text.
   */
  public static @NotNull IntrospectionScope importScope(@Nullable String state) {
    MultiMap<String, String> result = MultiMap.createSet();
    if (state == null || state.trim().isEmpty()) return IntrospectionScope.EMPTY_SCOPE;
    for (String segment : split(state, '|')) {
      List<String> parts = split(segment, ':');
      // A segment without exactly one unescaped colon is skipped: "db" alone or "a:b:c" adds
      // nothing.
      if (parts.size() != 2) continue;
      String db = unescape(parts.get(0));
      // Registers the database even with no schemas, so "db:" keeps db with an empty set.
      result.getModifiable(db);
      for (String schema : split(parts.get(1), ',')) {
        // Empty pieces, as in "db:x,,y" or a trailing comma, are dropped.
        if (!schema.isEmpty()) result.putValue(db, unescape(schema));
      }
    }
    return scopeOf(result);
  }

  /**
   * The scope of the older schema pattern setting, written in the same syntax.
   */
  public static @NotNull IntrospectionScope fromSchemaPattern(@Nullable String pattern) {
    return importScope(pattern);
  }

  /**
   * The scope with databases and schemas swapped when the condition holds: each schema becomes a database holding its
   * former databases.
   */
  public static @NotNull IntrospectionScope invertIf(@NotNull IntrospectionScope scope, boolean condition) {
    // A false condition or an empty scope returns the very same instance.
    if (!condition || scope.isEmpty()) return scope;
    MultiMap<String, String> inverted = MultiMap.createSet();
    for (String db : scope.databases()) {
      Set<String> schemas = scope.schemas(db);
      // A database without schemas has nothing to swap with and stays a database. Example: {d1:
      // {s1, s2}, d2: {}} becomes {s1: {d1}, s2: {d1}, d2: {}}.
      if (schemas.isEmpty()) inverted.getModifiable(db);
      for (String schema : schemas) inverted.putValue(schema, db);
    }
    return scopeOf(inverted);
  }

  /**
   * Splits at the unescaped separators, keeping the escapes.
   */
  private static List<String> split(String s, char separator) {
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A backslash skips the next character, so an escaped separator never splits; the backslash
      // stays for unescape.
      if (c == '\\') i++;
      else if (c == separator) {
        result.add(s.substring(start, i));
        start = i + 1;
      }
    }
    result.add(s.substring(start));
    return result;
  }

  private static String unescape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A backslash at the very end has nothing to escape and is kept.
      if (c == '\\' && i + 1 < s.length()) c = s.charAt(++i);
      sb.append(c);
    }
    return sb.toString();
  }
}
