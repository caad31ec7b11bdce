// Stand-in for the host IDE's platform: what a parameter hint is about, matched against the provider's black list.
package com.intellij.codeInsight.hints;

import java.util.List;

public abstract class HintInfo {
  /** A call of a method: its (qualified) name and its parameters' names. */
  public static class MethodInfo extends HintInfo {
    private final String myFullyQualifiedName;
    private final List<String> myParamNames;

    public MethodInfo(String fullyQualifiedName, List<String> paramNames) {
      myFullyQualifiedName = fullyQualifiedName;
      myParamNames = paramNames;
    }

    public String getFullyQualifiedName() { return myFullyQualifiedName; }

    public List<String> getParamNames() { return myParamNames; }

    /**
     * Whether a black list pattern matches: "name(p1, p2)", the name (may be left out) and each parameter name with "*" as
     * any text, as many parameters as the pattern names.
     */
    public boolean matches(String pattern) {
      int open = pattern.indexOf('(');
      int close = pattern.lastIndexOf(')');
      if (open < 0 || close < open) return glob(pattern.trim(), myFullyQualifiedName);
      String name = pattern.substring(0, open).trim();
      if (!name.isEmpty() && !glob(name, myFullyQualifiedName) && !glob("*." + name, myFullyQualifiedName)) return false;
      String[] params = pattern.substring(open + 1, close).split(",");
      if (params.length != myParamNames.size()) return false;
      for (int i = 0; i < params.length; i++) {
        if (!glob(params[i].trim(), myParamNames.get(i))) return false;
      }
      return true;
    }

    private static boolean glob(String pattern, String text) {
      if (text == null) return false;
      StringBuilder regex = new StringBuilder();
      for (char c : pattern.toCharArray()) regex.append(c == '*' ? ".*" : java.util.regex.Pattern.quote(String.valueOf(c)));
      return text.matches(regex.toString());
    }
  }
}
