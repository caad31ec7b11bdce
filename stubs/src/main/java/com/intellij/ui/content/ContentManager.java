// Stand-in for the host IDE's platform: the tabs of a tool window (or of a panel): added, removed, selected; shown by its component.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
  void addContent(Content content);

  boolean removeContent(Content content, boolean dispose);

  Content[] getContents();

  void setSelectedContent(Content content, boolean requestFocus);

  Content getSelectedContent();

  void removeFromSelection(Content content);

  void addContentManagerListener(ContentManagerListener listener);

  boolean canCloseAllContents();

  ContentFactory getFactory();

  JComponent getComponent();
}
