// Stand-in for the host IDE's platform: a group of actions (a menu or toolbar part).
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public ActionGroup() { }
}
