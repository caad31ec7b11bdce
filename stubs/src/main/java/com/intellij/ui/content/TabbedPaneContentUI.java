// Stand-in for the host IDE's platform: shows a content manager's tabs in a tabbed pane (tabs on the given side).
package com.intellij.ui.content;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class TabbedPaneContentUI implements ContentUI {
  private final JTabbedPane myTabs;

  public TabbedPaneContentUI(int tabPlacement) {
    myTabs = new JTabbedPane(tabPlacement);
  }

  @Override
  public JComponent getComponent() {
    return myTabs;
  }

  @Override
  public void contentsChanged(Content[] contents, Content selected) {
    myTabs.removeAll();
    for (Content content : contents) myTabs.addTab(content.getDisplayName(), content.getComponent());
    for (int i = 0; i < contents.length; i++) if (contents[i] == selected) myTabs.setSelectedIndex(i);
  }
}
