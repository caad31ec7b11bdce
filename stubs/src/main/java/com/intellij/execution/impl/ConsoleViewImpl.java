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

  /** A console of the project (the scope, viewer mode and filters change nothing in this host). */
  public ConsoleViewImpl(com.intellij.openapi.project.Project project, com.intellij.psi.search.GlobalSearchScope searchScope,
                         boolean viewer, boolean usePredefinedMessageFilter) {
    this();
  }

  /** Prints what the process writes: its standard output, its error output and the messages about it. */
  public void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {
    processHandler.addProcessListener(new com.intellij.execution.process.ProcessListener() {
      @Override
      public void onTextAvailable(com.intellij.execution.process.ProcessEvent event, com.intellij.openapi.util.Key outputType) {
        print(event.getText(), outputType == com.intellij.execution.process.ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                               : outputType == com.intellij.execution.process.ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                               : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  public JComponent getPreferredFocusableComponent() {
    return myText;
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
