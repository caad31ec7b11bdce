// Stand-in for the host IDE's platform: a titled panel holding a table of members.
package com.intellij.refactoring.ui;

import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;

public class MemberSelectionPanelBase extends JPanel {
  private final JTable myTable;

  public MemberSelectionPanelBase(String title, JTable table) {
    super(new BorderLayout());
    myTable = table;
    setBorder(BorderFactory.createTitledBorder(title));
    // Added without a scroll pane, unlike the platform's panel.
    add(table, BorderLayout.CENTER);
  }

  public JTable getTable() { return myTable; }
}
