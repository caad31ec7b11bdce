// Stand-in for the host IDE's platform: a tab of a tool window or content manager: its component, name, actions and data.
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Content extends UserDataHolder, com.intellij.openapi.Disposable {
  JComponent getComponent();

  /** The tabs this tab was added to, null while it is in none. */
  ContentManager getManager();

  void setManager(ContentManager manager);

  void setComponent(JComponent component);

  String getDisplayName();

  boolean isCloseable();

  void setCloseable(boolean closeable);

  void setPreferredFocusedComponent(Computable<JComponent> computable);

  /** The actions of the tab's toolbar (at the place, on the component). */
  void setActions(ActionGroup actions, String place, JComponent contextComponent);

  ActionGroup getActions();

  /** The tab's name as its tab shows it. */
  default String getTabName() { return getDisplayName(); }

  /** Whether disposing the tab (as removing it with dispose does) disposes its component. */
  void setShouldDisposeContent(boolean value);
}
