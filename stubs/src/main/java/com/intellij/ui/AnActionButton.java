// Stand-in for the host IDE's platform: a button of a toolbar decorator (add, edit, remove).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class AnActionButton extends AnAction {
  protected AnActionButton(String text) {
    super(text);
  }
}
