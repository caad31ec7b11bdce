// Stand-in for the host IDE's platform: names split into words (at case changes, between letters, digits and other characters)
// and the names suggested from a name's words.
package com.intellij.psi.codeStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NameUtil {
  private NameUtil() { }

  /** The name's words: "fooBar_2x" gives foo, Bar, _, 2, x ("URLPath" gives URL, Path). */
  public static String[] nameToWords(String name) {
    List<String> words = new ArrayList<>();
    int start = 0;
    for (int i = 1; i <= name.length(); i++) {
      if (i == name.length() || boundary(name, i)) {
        words.add(name.substring(start, i));
        start = i;
      }
    }
    return words.toArray(new String[0]);
  }

  private static boolean boundary(String name, int i) {
    char prev = name.charAt(i - 1), c = name.charAt(i);
    if (Character.isLetter(prev) != Character.isLetter(c) || Character.isDigit(prev) != Character.isDigit(c)) return true;
    if (Character.isLowerCase(prev) && Character.isUpperCase(c)) return true;
    return Character.isUpperCase(prev) && Character.isUpperCase(c) && i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
  }

  /** The name's words that hold letters or digits (the separators between them dropped). */
  public static String[] splitNameIntoWords(String name) {
    List<String> words = new ArrayList<>();
    for (String word : nameToWords(name)) if (Character.isLetterOrDigit(word.charAt(0))) words.add(word);
    return words.toArray(new String[0]);
  }

  /**
   * Names made of the name's words from each word that starts with a letter to the last (camel case, or upper case joined by "_"),
   * with the prefix and suffix and an "s" for arrays; the shortest first unless longer names are preferred.
   */
  public static String[] getSuggestionsByName(String name, String prefix, String suffix, boolean upperCaseStyle,
                                              boolean preferLongerNames, boolean isArray) {
    String[] words = nameToWords(name);
    List<String> result = new ArrayList<>();
    for (int i = 0; i < words.length; i++) {
      if (!Character.isLetter(words[i].charAt(0))) continue;
      StringBuilder text = new StringBuilder();
      for (int j = i; j < words.length; j++) {
        String word = words[j];
        if (upperCaseStyle) {
          text.append(text.length() == 0 ? "" : "_").append(word.toUpperCase());
        }
        else {
          text.append(j == i ? word.toLowerCase() : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
      }
      String suggestion = prefix + text + (isArray ? "s" : "") + suffix;
      if (!result.contains(suggestion)) result.add(suggestion);
    }
    if (!preferLongerNames) Collections.reverse(result);
    return result.toArray(new String[0]);
  }
}
