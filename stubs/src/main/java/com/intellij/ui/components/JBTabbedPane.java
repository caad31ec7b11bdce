// Stand-in for the host IDE's platform: a tabbed pane.
package com.intellij.ui.components;

import java.awt.Insets;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
  public JBTabbedPane(int tabPlacement) { super(tabPlacement); }

  /**
   * Does nothing in this stub; the platform applies the insets around tab components.
   */
  public void setTabComponentInsets(Insets insets) { }
}
