// Stand-in for the host IDE's platform: the texts of the IDE's actions (the few the parts show).
package com.intellij.idea;

import java.text.MessageFormat;
import java.util.Map;

public final class ActionsBundle {
  private static final Map<String, String> ourMessages = Map.of("action.EditorConsoleScrollToTheEnd.text", "Scroll to the End");

  private ActionsBundle() { }

  public static String message(String key, Object... params) { return MessageFormat.format(ourMessages.getOrDefault(key, key), params); }
}
