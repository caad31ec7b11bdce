// Stand-in for the host IDE's platform: the refactorings' messages, only the keys the parts use.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.Map;

public final class RefactoringBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "inline.command", "Inline {0}");

  private RefactoringBundle() { }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
