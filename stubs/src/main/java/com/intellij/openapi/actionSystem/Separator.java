// Stand-in for the host IDE's platform: the separator between actions of a group.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  public static Separator getInstance() { return ourInstance; }
  public static Separator create() { return ourInstance; }

  @Override
  public void actionPerformed(AnActionEvent e) { }

  @Override
  public String toString() { return "-"; }
}
