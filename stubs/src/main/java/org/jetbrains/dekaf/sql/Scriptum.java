// Stand-in for the host's JDBC access library (dekaf): the named queries of a class's SQL scripts.
package org.jetbrains.dekaf.sql;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.dekaf.core.ResultLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The scripts of a class are the resources {@code ClassName.sql} next to it and next to each of its superclasses;
 * a query of a name is the first found from the class up. In a script each query starts with a line
 * {@code ---- Name ----} and runs to the next such line.
 */
public final class Scriptum {
  private static final Pattern HEADER = Pattern.compile("^----\\s*(\\S+)\\s*----\\s*$", Pattern.MULTILINE);
  private final Map<String, String> myTexts;

  private Scriptum(Map<String, String> texts) {
    myTexts = texts;
  }

  public static @NotNull Scriptum of(@NotNull Class<?> clazz) {
    Map<String, String> texts = new LinkedHashMap<>();
    for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
      String script = load(c);
      if (script == null) continue;
      parse(script).forEach(texts::putIfAbsent);
    }
    return new Scriptum(texts);
  }

  /**
   * The query of that name; a name no script has gives a query whose running fails.
   */
  public <S> @NotNull SqlQuery<S> query(@NotNull String name, @NotNull ResultLayout<S> layout) {
    return new SqlQuery<>(name, myTexts.get(name), layout, Collections.emptyList());
  }

  private static @Nullable String load(Class<?> c) {
    try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".sql")) {
      return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read the script of " + c.getName(), e);
    }
  }

  static Map<String, String> parse(String script) {
    Map<String, String> texts = new LinkedHashMap<>();
    Matcher m = HEADER.matcher(script);
    String name = null;
    int start = 0;
    while (m.find()) {
      if (name != null) texts.put(name, script.substring(start, m.start()).trim());
      name = m.group(1);
      start = m.end();
    }
    if (name != null) texts.put(name, script.substring(start).trim());
    return texts;
  }
}
