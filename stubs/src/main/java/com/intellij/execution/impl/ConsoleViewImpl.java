// Stand-in for the host IDE's platform: a console whose component is a text area holding what was printed.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConsoleViewImpl implements ConsoleView {
  private final JTextArea myText = new JTextArea();

  public ConsoleViewImpl() {
    myText.setEditable(false);
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    SwingUtilities.invokeLater(() -> myText.append(text));
  }

  @Override
  public void clear() {
    SwingUtilities.invokeLater(() -> myText.setText(""));
  }

  @Override
  public JComponent getComponent() {
    return myText;
  }

  /** Clear All. */
  @Override
  public AnAction[] createConsoleActions() {
    return new AnAction[]{new AnAction("Clear All") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        clear();
      }
    }};
  }

  @Override
  public void dispose() {
  }
}
