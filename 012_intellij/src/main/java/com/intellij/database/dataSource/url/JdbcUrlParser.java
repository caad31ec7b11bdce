package com.intellij.database.dataSource.url;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JDBC URL taken apart: its parameters by name (those after "?" joined by "&amp;", and those
 * after ";"), with the database of a "db" parameter also as "database". Made by a driver's
 * {@link StatelessJdbcUrlParser}, it also holds the template's parameters (host, port, database,
 * file, ...), which {@link #setParameter} changes and {@link #getUrlText} writes back.
 */
public class JdbcUrlParser {
  private final @Nullable StatelessJdbcUrlParser myTemplate;
  private String myUrl;
  private boolean myValid;
  private String myExtra = "";
  private final Map<String, String> myValues = new LinkedHashMap<>();
  private final Map<String, String> myParameters = new LinkedHashMap<>();

  public JdbcUrlParser(@NotNull String url) {
    myTemplate = null;
    setUrlText(url);
  }

  JdbcUrlParser(@NotNull StatelessJdbcUrlParser template) {
    myTemplate = template;
  }

  public void setUrlText(@NotNull String url) {
    myUrl = url;
    myValues.clear();
    myParameters.clear();
    if (myTemplate == null) {
      // Without a template, validity only checks the "jdbc:" prefix; properties are still read
      // from the whole URL.
      myValid = url.startsWith("jdbc:");
      readProperties(url);
    }
    else {
      String extra = myTemplate.parse(url, myValues);
      myValid = extra != null;
      myExtra = extra == null ? "" : extra;
      readProperties(myExtra);
    }
    // An explicit "database" parameter wins; "db" is copied only when none was read.
    if (!myParameters.containsKey("database") && myParameters.containsKey("db")) myParameters.put("database", myParameters.get("db"));
  }

  private void readProperties(@NotNull String text) {
    int query = text.indexOf('?');
    int semicolon = text.indexOf(';');
    int start = query < 0 ? semicolon : semicolon < 0 ? query : Math.min(query, semicolon);
    if (start < 0) return;
    // After the start, "&", ";" and "?" all separate pairs, so ";a=1?b=2&c=3" gives a, b and c.
    for (String pair : text.substring(start + 1).split("[&;?]")) {
      int eq = pair.indexOf('=');
      // A piece with no "=" or with an empty name is skipped.
      if (eq <= 0) continue;
      myParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
    }
  }

  /**
   * The URL with the parameters as set now; the text after the template is kept as read.
   */
  public @NotNull String getUrlText() {
    // A URL the template did not read comes back exactly as it was set.
    if (myTemplate == null || !myValid) return myUrl;
    return myTemplate.build(myValues) + myExtra;
  }

  public boolean isValid() {
    return myValid;
  }

  /**
   * The names of the template's parameters (none for a URL read without a template).
   */
  public @NotNull Set<String> getParameters() {
    return myTemplate == null ? Collections.emptySet() : myTemplate.getParameters();
  }

  public @Nullable String getParameter(@NotNull String name) {
    String value = myValues.get(name);
    // A template value hides a property of the same name.
    return value != null ? value : myParameters.get(name);
  }

  public void setParameter(@NotNull String name, @Nullable String value) {
    // Removing the value makes build leave out any optional part that names this parameter.
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }
}
