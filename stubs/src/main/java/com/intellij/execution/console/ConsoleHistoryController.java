// Stand-in for the host IDE's platform: the history of what was typed in consoles (per console title, newest last).
package com.intellij.execution.console;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConsoleHistoryController {
  /**
   * Kept in memory only, per title; the platform persists console history across sessions.
   */
  private static final Map<String, List<String>> ourHistory = new ConcurrentHashMap<>();

  private final LanguageConsoleView myConsole;

  private ConsoleHistoryController(LanguageConsoleView console) { myConsole = console; }

  /** The history controller of the console. */
  public static ConsoleHistoryController getController(LanguageConsoleView console) { return new ConsoleHistoryController(console); }

  /** Browsing the history: puts the newest entry of the console's history into its input. */
  public com.intellij.openapi.actionSystem.AnAction getBrowseHistory() {
    return new com.intellij.openapi.actionSystem.AnAction("Browse History") {
      @Override
      public void actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent e) {
        List<String> history = getHistory(String.valueOf(myConsole.getTitle()));
        if (!history.isEmpty()) myConsole.setInputText(history.get(history.size() - 1));
      }
    };
  }

  public static void addToHistory(LanguageConsoleView console, String text) {
    if (text == null || text.isEmpty()) return;
    ourHistory.computeIfAbsent(String.valueOf(console.getTitle()), t -> new ArrayList<>()).add(text);
  }

  /** What was typed in the consoles of the title, oldest first. */
  public static List<String> getHistory(String title) { return ourHistory.getOrDefault(title, List.of()); }
}
