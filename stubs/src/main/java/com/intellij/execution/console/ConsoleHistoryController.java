// Stand-in for the host IDE's platform: the history of what was typed in consoles (per console title, newest last).
package com.intellij.execution.console;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConsoleHistoryController {
  private static final Map<String, List<String>> ourHistory = new ConcurrentHashMap<>();

  private ConsoleHistoryController() { }

  public static void addToHistory(LanguageConsoleView console, String text) {
    if (text == null || text.isEmpty()) return;
    ourHistory.computeIfAbsent(String.valueOf(console.getTitle()), t -> new ArrayList<>()).add(text);
  }

  /** What was typed in the consoles of the title, oldest first. */
  public static List<String> getHistory(String title) { return ourHistory.getOrDefault(title, List.of()); }
}
