// Stand-in for the IDE's RegExp plug-in: the character classes every regular expression dialect knows.
package org.intellij.lang.regexp;

public final class DefaultRegExpPropertiesProvider {
  private static final DefaultRegExpPropertiesProvider INSTANCE = new DefaultRegExpPropertiesProvider();

  private final String[][] myKnownCharacterClasses = {
    {"d", "digit: [0-9]"},
    {"D", "nondigit: [^0-9]"},
    {"s", "whitespace [ \\t\\n\\x0B\\f\\r]"},
    {"S", "non-whitespace [^\\s]"},
    {"w", "word character [a-zA-Z_0-9]"},
    {"W", "nonword character [^\\w]"},
  };

  public static DefaultRegExpPropertiesProvider getInstance() {
    return INSTANCE;
  }

  /** The escapes of character classes ("d" of \d) with their descriptions. */
  public String[][] getKnownCharacterClasses() {
    return myKnownCharacterClasses;
  }
}
