package com.intellij.database.dataSource.url;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A driver's URL template, such as {@code jdbc:postgresql://{host}[:{port}]/[{database}]}: literal text, parameters
 * in braces ({@code {name}}, or {@code {name:regex}} where the value may hold other characters) and optional parts in
 * brackets. It parses nothing itself: {@link #createStateful()} gives a parser that holds one URL's values. What
 * follows the template ({@code ?a=b&c=d} or {@code ;a=b}) is kept as extra properties.
 */
public class StatelessJdbcUrlParser {
  /**
   * Where the database a URL names lives.
   */
  public enum LocationType {REMOTE, FILE, IN_MEMORY}

  /**
   * A default value stops at ":", "/", "?", ";", "&" and brackets, so in "h:5432/db" the host
   * "{host}" reads only "h".
   */
  private static final String DEFAULT_VALUE_PATTERN = "[^:/?;&\\[\\]]+";

  private final String myTemplate;
  private final Pattern myPattern;
  private final Set<String> myParameters = new LinkedHashSet<>();

  public StatelessJdbcUrlParser(@NotNull String template) {
    myTemplate = template;
    StringBuilder regex = new StringBuilder("^");
    appendRegex(template, 0, template.length(), regex);
    // The extra group starts at the first "?" or ";" after the template and takes the rest; a URL
    // that ends with the template has none.
    regex.append("(?<extra>[?;].*)?$");
    // Literals match in any case, and DOTALL lets the extra text span line breaks.
    myPattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }

  public @NotNull String getTemplate() {
    return myTemplate;
  }

  public @NotNull Set<String> getParameters() {
    return Collections.unmodifiableSet(myParameters);
  }

  public boolean accepts(@NotNull String url) {
    return myPattern.matcher(url).matches();
  }

  public @NotNull JdbcUrlParser createStateful() {
    return new JdbcUrlParser(this);
  }

  /**
   * Puts the values of the template's parameters in the URL (absent ones left out) into the map and gives the text
   * after the template ("" for none), or null when the URL does not fit the template.
   */
  @Nullable String parse(@NotNull String url, @NotNull Map<String, String> values) {
    Matcher m = myPattern.matcher(url);
    if (!m.matches()) return null;
    for (String name : myParameters) {
      // A parameter inside an optional part that did not match has a null group and is left out of
      // the map.
      String value = m.group(groupName(name));
      if (value != null) values.put(name, value);
    }
    String extra = m.group("extra");
    return extra == null ? "" : extra;
  }

  /**
   * The URL of the values: an optional part is written when it names a parameter that has a value (or none at all).
   */
  @NotNull String build(@NotNull Map<String, String> values) {
    StringBuilder sb = new StringBuilder();
    appendText(myTemplate, 0, myTemplate.length(), values, sb);
    return sb.toString();
  }

  private int appendRegex(String t, int from, int to, StringBuilder regex) {
    int i = from;
    while (i < to) {
      char c = t.charAt(i);
      if (c == '{') {
        // Every "{" needs a "}", otherwise indexOf gives -1 and substring throws.
        int end = t.indexOf('}', i);
        String spec = t.substring(i + 1, end);
        int colon = spec.indexOf(':');
        String name = colon < 0 ? spec : spec.substring(0, colon);
        String value = colon < 0 ? DEFAULT_VALUE_PATTERN : spec.substring(colon + 1);
        // A parameter seen before becomes a back-reference, so each repeat must match the same
        // text as the first one; its first pattern is the one used.
        boolean known = !myParameters.add(name);
        regex.append(known ? "\\k<" + groupName(name) + ">" : "(?<" + groupName(name) + ">" + value + ")");
        i = end + 1;
      }
      else if (c == '[') {
        // Brackets nest; the part between them becomes an optional non-capturing group.
        int end = findClosing(t, i);
        regex.append("(?:");
        appendRegex(t, i + 1, end, regex);
        regex.append(")?");
        i = end + 1;
      }
      else {
        // Each literal character is quoted, so "." or "+" in the template matches only itself.
        regex.append(Pattern.quote(String.valueOf(c)));
        i++;
      }
    }
    return i;
  }

  private static boolean appendText(String t, int from, int to, Map<String, String> values, StringBuilder sb) {
    boolean hasParameter = false;
    boolean allSet = true;
    int i = from;
    while (i < to) {
      char c = t.charAt(i);
      if (c == '{') {
        int end = t.indexOf('}', i);
        String spec = t.substring(i + 1, end);
        int colon = spec.indexOf(':');
        String value = values.get(colon < 0 ? spec : spec.substring(0, colon));
        hasParameter = true;
        // An empty value counts as missing, like an absent one.
        if (value == null || value.isEmpty()) allSet = false;
        else sb.append(value);
        i = end + 1;
      }
      else if (c == '[') {
        int end = findClosing(t, i);
        StringBuilder part = new StringBuilder();
        // An optional part is written only when all of its own parameters are set, or it has none.
        // Nested parts do not count toward the outer part. For example, "{host}[:{port}]" with no
        // port gives just the host.
        if (appendText(t, i + 1, end, values, part)) sb.append(part);
        i = end + 1;
      }
      else {
        // Outside optional parts, the literal text is written even when a parameter next to it is
        // missing.
        sb.append(c);
        i++;
      }
    }
    return !hasParameter || allSet;
  }

  private static int findClosing(String t, int open) {
    int depth = 0;
    for (int i = open; i < t.length(); i++) {
      char c = t.charAt(i);
      // Jumps to the "}", so brackets inside a "{name:regex}" are not counted.
      if (c == '{') i = t.indexOf('}', i);
      else if (c == '[') depth++;
      else if (c == ']' && --depth == 0) return i;
    }
    throw new IllegalArgumentException("Unbalanced template: " + t);
  }

  private static String groupName(String name) {
    // Group names may hold only letters and digits, so "db_name" becomes "pdbname".
    return "p" + name.replaceAll("[^A-Za-z0-9]", "");
  }

  @Override
  public String toString() {
    return myTemplate;
  }
}
