// Stand-in for the host IDE's platform: the popup menu of a component: a right click shows the registered action group (the group's
// id is kept on the component, where the start finds it to perform the menu's actions with the component's data).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

public abstract class PopupHandler extends MouseAdapter {
  /** The client property of a component holding the id of its popup menu's action group. */
  public static final String GROUP_ID = "PopupHandler.groupId";
  /** The client property holding the place the menu's actions are performed in. */
  public static final String PLACE = "PopupHandler.place";

  public abstract void invokePopup(java.awt.Component comp, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) { if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY()); }

  @Override
  public void mouseReleased(MouseEvent e) { if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY()); }

  /** Shows the group's actions as the component's popup menu (a group not registered: none). */
  public static MouseAdapter installPopupHandler(JComponent component, ActionGroup group, String place, ActionManager actionManager) {
    String groupId = group == null ? null : actionManager.getId(group);
    return installPopupHandler(component, groupId, place);
  }

  /** Shows the group's actions as the component's popup menu. */
  public static MouseAdapter installPopupHandler(JComponent component, String groupId, String place) {
    component.putClientProperty(GROUP_ID, groupId);
    component.putClientProperty(PLACE, place);
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(java.awt.Component comp, int x, int y) {
        AnAction group = ActionManager.getInstance().getAction(groupId);
        if (group instanceof ActionGroup) ActionManager.getInstance().createActionPopupMenu(place, (ActionGroup)group).getComponent().show(comp, x, y);
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
