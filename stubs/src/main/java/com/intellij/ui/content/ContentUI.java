// Stand-in for the host IDE's platform: how a content manager shows its tabs.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentUI {
  /** The component showing the tabs; told again whenever they change. */
  JComponent getComponent();

  void contentsChanged(Content[] contents, Content selected);
}
