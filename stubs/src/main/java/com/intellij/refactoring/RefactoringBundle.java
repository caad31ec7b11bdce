// Stand-in for the host IDE's platform: the refactorings' messages, only the keys the parts use.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.Map;

public final class RefactoringBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "inline.command", "Inline {0}",
    "changing.signature.of.0", "Changing signature of {0}",
    "there.is.already.a.0.in.1.it.will.conflict.with.the.new.parameter", "There is already a {0} in {1}. It will conflict with the new parameter.",
    "there.is.already.a.0.in.the.1.it.will.conflict.with.the.renamed.parameter", "There is already a {0} in the {1}. It will conflict with the renamed parameter.");

  private RefactoringBundle() { }

  /** Why a refactoring cannot run: "Cannot perform refactoring." and the reason. */
  public static String getCannotRefactorMessage(String message) {
    // A null reason shows as "null" here; the platform leaves it out.
    return "Cannot perform refactoring.\n" + message;
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
