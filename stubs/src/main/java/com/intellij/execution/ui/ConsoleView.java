// Stand-in for the host IDE's platform: a console showing text (a process's output, a log), with its component and its toolbar actions.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;

public interface ConsoleView extends Disposable, ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  JComponent getComponent();

  /** The actions of the console's toolbar. */
  AnAction[] createConsoleActions();

  /** Prints what the process writes (as it comes). */
  default void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {
    processHandler.addProcessListener(new com.intellij.execution.process.ProcessListener() {
      @Override
      public void onTextAvailable(com.intellij.execution.process.ProcessEvent event, com.intellij.openapi.util.Key outputType) {
        // System messages print as normal output here; the platform's console gives them their own
        // content type.
        print(event.getText(), outputType == com.intellij.execution.process.ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                                                                                   : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  /** Adds a filter finding hyperlinks in the printed text (a text console shows none). */
  default void addMessageFilter(com.intellij.execution.filters.Filter filter) { }

  /** Prints the text as a link (as plain text where the console shows no links). */
  default void printHyperlink(String hyperlinkText, com.intellij.execution.filters.HyperlinkInfo info) { print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT); }

  /** The length of the text printed. */
  int getContentSize();

  /** Printed text waits to be shown. */
  boolean hasDeferredOutput();

  default void performWhenNoDeferredOutput(Runnable runnable) { runnable.run(); }

  default void setHelpId(String helpId) { }

  default JComponent getPreferredFocusableComponent() { return getComponent(); }

  default void allowHeavyFilters() { }

  default void scrollTo(int offset) { }

  default void setOutputPaused(boolean value) { }

  default boolean isOutputPaused() { return false; }

  default boolean canPause() { return false; }
}
