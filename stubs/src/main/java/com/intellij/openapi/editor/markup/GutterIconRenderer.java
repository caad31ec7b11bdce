// Stand-in for the host IDE's platform: an icon in the gutter: its tooltip, click action and popup menu.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract Icon getIcon();
  public String getTooltipText() { return null; }
  public AnAction getClickAction() { return null; }
  public boolean isNavigateAction() { return false; }
  public ActionGroup getPopupMenuActions() { return null; }
  public Alignment getAlignment() { return Alignment.CENTER; }
}
