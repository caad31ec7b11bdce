// Stand-in for the host IDE's platform: an action that may run while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() { }

  protected DumbAwareAction(String text) { super(text); }

  protected DumbAwareAction(String text, String description, Icon icon) { super(text, description, icon); }

  /** An action of the text that runs the code given. */
  public static DumbAwareAction create(String text, java.util.function.Consumer<? super com.intellij.openapi.actionSystem.AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent e) { actionPerformed.accept(e); }
    };
  }
}
