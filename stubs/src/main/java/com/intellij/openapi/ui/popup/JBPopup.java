// Stand-in for the host IDE's platform: a popup window, with only the members the parts call.
package com.intellij.openapi.ui.popup;

import java.awt.Dimension;

public interface JBPopup {
  void setSize(Dimension size);
}
