// Stand-in for the host IDE's platform: the tabs of a tool window (or of a panel): added, removed, selected; shown by its component.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
  void addContent(Content content);

  /** Adds the tab at the index (its order among the tabs). */
  void addContent(Content content, int order);

  default int getContentCount() { return getContents().length; }

  default void setSelectedContent(Content content) { setSelectedContent(content, false); }

  /** The tab of the display name, or null. */
  default Content findContent(String displayName) {
    for (Content content : getContents()) if (java.util.Objects.equals(content.getDisplayName(), displayName)) return content;
    return null;
  }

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
