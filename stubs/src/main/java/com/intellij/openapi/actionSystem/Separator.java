// Stand-in for the host IDE's platform: a separator between actions.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  public Separator() { }
  public Separator(String text) { super(text); }

  public static Separator getInstance() { return ourInstance; }
  public static Separator create() { return ourInstance; }

  @Override
  public void actionPerformed(AnActionEvent e) { }
}
