// Stand-in for the host IDE's platform: a hierarchy browser shown in the Hierarchy tool window.
package com.intellij.ide.hierarchy;

import com.intellij.ui.content.Content;

import javax.swing.JComponent;

public interface HierarchyBrowser {
  JComponent getComponent();

  void setContent(Content content);
}
