// Stand-in for the host IDE's platform: matches file names by a pattern with * and ?.
package com.intellij.openapi.fileTypes;

import java.util.regex.Pattern;

public class WildcardFileNameMatcher implements FileNameMatcher {
  private final Pattern myRegex;

  public WildcardFileNameMatcher(String pattern) {
    StringBuilder re = new StringBuilder();
    for (char c : pattern.toCharArray()) re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    myRegex = Pattern.compile(re.toString());
  }

  @Override
  public boolean acceptsCharSequence(CharSequence fileName) { return myRegex.matcher(fileName).matches(); }
}
