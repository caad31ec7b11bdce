// Stand-in for the host IDE's remote-SDK plug-in: a line telling how checking a remote connection went.
package com.jetbrains.plugins.remotesdk.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {
  private final JLabel myLabel = new JLabel();

  public StatusPanel() { add(myLabel); }

  public void setStatus(String text) { myLabel.setText(text); }

  public String getStatus() { return myLabel.getText(); }
}
