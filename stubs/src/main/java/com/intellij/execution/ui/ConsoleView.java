// Stand-in for the host IDE's platform: a console showing text (a process's output, a log), with its component and its toolbar actions.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;

public interface ConsoleView extends Disposable {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  JComponent getComponent();

  /** The actions of the console's toolbar. */
  AnAction[] createConsoleActions();
}
