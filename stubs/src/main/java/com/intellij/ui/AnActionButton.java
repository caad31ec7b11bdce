// Stand-in for the host IDE's platform: a button of a toolbar decorator (add, edit, remove).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class AnActionButton extends AnAction {
  protected AnActionButton(String text) {
    super(text);
  }

  protected AnActionButton(String text, javax.swing.Icon icon) {
    super(text, null, icon);
  }

  private final java.util.List<AnActionButtonUpdater> myCustomUpdaters = new java.util.ArrayList<>();

  /** Adds a condition the button is enabled on (all of them must hold). */
  public void addCustomUpdater(AnActionButtonUpdater updater) {
    myCustomUpdaters.add(updater);
  }

  @Override
  public void update(com.intellij.openapi.actionSystem.AnActionEvent e) {
    boolean enabled = true;
    for (AnActionButtonUpdater updater : myCustomUpdaters) enabled &= updater.isEnabled(e);
    e.getPresentation().setEnabled(enabled);
  }
}
