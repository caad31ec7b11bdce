// Stand-in for the host IDE's platform: something text fragments with attributes are appended to (a cell, a frame's presentation).
package com.intellij.ui;

import javax.swing.Icon;

public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);

  default void setIcon(Icon icon) { }
}
