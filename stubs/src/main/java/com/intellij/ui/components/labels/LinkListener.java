// Stand-in for the host IDE's platform: told when a link label is clicked.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
  void linkSelected(LinkLabel src, T data);
}
