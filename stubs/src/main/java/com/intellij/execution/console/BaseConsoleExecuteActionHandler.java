// Stand-in for the host IDE's platform: runs what the user typed in a console: the input is taken (added to the history, the input
// cleared) and executed.
package com.intellij.execution.console;

public class BaseConsoleExecuteActionHandler {
  private final boolean myPreserveMarkup;

  public BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    myPreserveMarkup = preserveMarkup;
  }

  public boolean isEmptyCommandExecutionAllowed() { return true; }

  public void runExecuteAction(LanguageConsoleView consoleView) {
    beforeExecution(consoleView);
    String text = consoleView.getEditorDocument().getText();
    if (text.isEmpty() && !isEmptyCommandExecutionAllowed()) return;
    ConsoleHistoryController.addToHistory(consoleView, text);
    consoleView.setInputText("");
    execute(text, consoleView);
  }

  /** Before the input is taken. */
  protected void beforeExecution(LanguageConsoleView consoleView) { }

  /** Executes the typed text (nothing by default). */
  protected void execute(String text, LanguageConsoleView console) { }
}
