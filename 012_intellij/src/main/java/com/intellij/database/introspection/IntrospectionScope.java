package com.intellij.database.introspection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a data source introspects: databases with their schemas (a database without schemas stands for itself alone).
 * Its state is the text {@code db1:sc1,sc2|db2:sc3} with ':', ',', '|' and '\' escaped by a '\'.
 */
public final class IntrospectionScope {
  /**
   * importScope, scopeOf and invertIf hand back this instance for empty input; equals compares
   * contents, so other empty scopes still match it.
   */
  public static final IntrospectionScope EMPTY_SCOPE = new IntrospectionScope(Collections.emptyMap());

  private final Map<String, Set<String>> myScope;

  /**
   * Copies the map and each set in insertion order, so later changes to the caller's collections
   * never reach the scope.
   */
  IntrospectionScope(@NotNull Map<String, ? extends Set<String>> scope) {
    Map<String, Set<String>> copy = new LinkedHashMap<>();
    for (Map.Entry<String, ? extends Set<String>> e : scope.entrySet()) {
      copy.put(e.getKey(), Collections.unmodifiableSet(new LinkedHashSet<>(e.getValue())));
    }
    myScope = Collections.unmodifiableMap(copy);
  }

  public boolean isEmpty() {
    return myScope.isEmpty();
  }

  public @NotNull Set<String> databases() {
    return myScope.keySet();
  }

  /**
   * A database not in the scope and one listed without schemas both give an empty set.
   */
  public @NotNull Set<String> schemas(@NotNull String database) {
    Set<String> schemas = myScope.get(database);
    return schemas == null ? Collections.emptySet() : schemas;
  }

  public @NotNull String exportState() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Set<String>> e : myScope.entrySet()) {
      // Example: {a: {x, y}, b: {}} exports as a:x,y|b: and the bare "b:" keeps b when read back.
      if (sb.length() > 0) sb.append('|');
      sb.append(escape(e.getKey())).append(':');
      boolean first = true;
      for (String schema : e.getValue()) {
        if (!first) sb.append(',');
        sb.append(escape(schema));
        first = false;
      }
    }
    return sb.toString();
  }

  private static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      // Example: a name a:b is written as a\:b, so its colon is not taken for a separator.
      if (c == ':' || c == ',' || c == '|' || c == '\\') sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntrospectionScope && myScope.equals(((IntrospectionScope)o).myScope);
  }

  @Override
  public int hashCode() {
    return myScope.hashCode();
  }

  @Override
  public String toString() {
    return exportState();
  }
}
