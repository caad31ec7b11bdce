// Stand-in for the host IDE's platform: the messages of running (the few the parts show).
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.Map;

public final class ExecutionBundle {
  private static final Map<String, String> ourMessages = Map.of("clear.all.from.console.action.name", "Clear All");

  private ExecutionBundle() { }

  public static String message(String key, Object... params) { return MessageFormat.format(ourMessages.getOrDefault(key, key), params); }
}
