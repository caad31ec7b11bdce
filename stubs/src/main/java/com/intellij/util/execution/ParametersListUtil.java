// Stand-in for the host IDE's platform: splits a command line into its words (double quotes group, backslash escapes a quote) and joins them back.
package com.intellij.util.execution;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  /** Joins words, quoting those with spaces. */
  public static final Function<List<String>, String> DEFAULT_LINE_JOINER = ParametersListUtil::join;

  private ParametersListUtil() { }

  /** The words of the line; with keepQuotes false the quotes go (the stand-in always takes them off). */
  public static List<String> parse(String line, boolean keepQuotes) { return parse(line); }

  public static List<String> parse(String line) {
    List<String> result = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    boolean inQuotes = false, hasWord = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
        word.append('"');
        i++;
        hasWord = true;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        hasWord = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (hasWord) result.add(word.toString());
        word.setLength(0);
        hasWord = false;
      }
      else {
        word.append(c);
        hasWord = true;
      }
    }
    if (hasWord) result.add(word.toString());
    return result;
  }

  public static String[] parseToArray(String line) {
    return parse(line).toArray(new String[0]);
  }

  public static String join(List<String> words) {
    StringBuilder line = new StringBuilder();
    for (String word : words) {
      if (line.length() > 0) line.append(' ');
      line.append(word.isEmpty() || word.chars().anyMatch(Character::isWhitespace) ? '"' + word.replace("\"", "\\\"") + '"' : word);
    }
    return line.toString();
  }
}
