// Stand-in for the host IDE's platform: a link that performs an action when clicked.
package com.intellij.ui.components.labels;

import com.intellij.openapi.actionSystem.AnAction;

public class ActionLink extends LinkLabel<Object> {
  private final AnAction myAction;

  public ActionLink(String text, AnAction action) {
    // Null listener, so a click never performs the action in this stub, unlike the platform's
    // link.
    super(text, null, null);
    myAction = action;
  }

  public AnAction getAction() { return myAction; }
}
