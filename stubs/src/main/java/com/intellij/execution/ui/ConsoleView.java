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
        print(event.getText(), outputType == com.intellij.execution.process.ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                                                                                   : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  /** Adds a filter finding hyperlinks in the printed text (a text console shows none). */
  default void addMessageFilter(com.intellij.execution.filters.Filter filter) { }
}
