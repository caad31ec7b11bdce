// Stand-in for the host IDE's platform: told before and after a node of a check box tree is checked or unchecked.
package com.intellij.ui;

import java.util.EventListener;

public interface CheckboxTreeListener extends EventListener {
  default void beforeNodeStateChanged(CheckedTreeNode node) { }

  default void nodeStateChanged(CheckedTreeNode node) { }
}
