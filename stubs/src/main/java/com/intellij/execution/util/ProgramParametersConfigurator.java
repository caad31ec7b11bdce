// Stand-in for the host IDE's platform: program parameters with macros ($PROJECT_DIR$-like); macros from the environment expand.
package com.intellij.execution.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramParametersConfigurator {
  private static final Pattern ENV_MACRO = Pattern.compile("\\$(\\w+)\\$");

  /** Expands each $NAME$ that names an environment variable; other text stays. */
  public static String expandMacros(String text) {
    if (text == null) return null;
    Matcher matcher = ENV_MACRO.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String value = System.getenv(matcher.group(1));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /** The field's macro button: the headless host has none. */
  public static void addMacroSupport(javax.swing.JTextField field) { }
}
