// Stand-in for the host IDE's platform: a panel that can show a loading text over its content.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import java.awt.LayoutManager;
import javax.swing.JPanel;

public class JBLoadingPanel extends JPanel {
  private String myLoadingText = "";

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    super(manager);
  }

  public void setLoadingText(String text) { myLoadingText = text; }

  public String getLoadingText() { return myLoadingText; }
}
