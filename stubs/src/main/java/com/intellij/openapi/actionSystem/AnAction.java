// Stand-in for the host IDE's platform: an action a user can run.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() { }
  public AnAction(Icon icon) { this(null, null, icon); }
  public AnAction(String text) { this(text, null, null); }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) { }

  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }
  public final String getTemplateText() { return myTemplatePresentation.getText(); }
  public boolean isDumbAware() { return false; }

  @Override
  public String toString() { return String.valueOf(myTemplatePresentation.getText()); }
}
