package com.intellij.database.dataSource.url;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JDBC URL taken apart: its parameters by name (those after "?" joined by "&amp;", and those
 * after ";"), with the database of a "db" parameter also as "database".
 */
public class JdbcUrlParser {
  private final String myUrl;
  private final Map<String, String> myParameters = new LinkedHashMap<>();

  public JdbcUrlParser(@NotNull String url) {
    myUrl = url;
    int query = url.indexOf('?');
    int semicolon = url.indexOf(';');
    int start = query < 0 ? semicolon : semicolon < 0 ? query : Math.min(query, semicolon);
    if (start < 0) return;
    for (String pair : url.substring(start + 1).split("[&;?]")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) continue;
      myParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
    }
    if (!myParameters.containsKey("database") && myParameters.containsKey("db")) myParameters.put("database", myParameters.get("db"));
  }

  public boolean isValid() {
    return myUrl.startsWith("jdbc:");
  }

  public @Nullable String getParameter(@NotNull String name) {
    return myParameters.get(name);
  }
}
