package com.jetbrains.python.remote.sdk.add.wizard.ui;

import com.intellij.ui.components.JBLabel;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import javax.swing.JPanel;

/**
 * The page shown while the wizard connects to user@host:port.
 */
public class ConnectingToSshServerForm {
  private final JPanel myMainPanel = new JPanel(new BorderLayout());

  public ConnectingToSshServerForm(@NotNull String username, @NotNull String host, int port) {
    // The label sits at the top of the border layout and is the only thing added, so the page
    // shows just this one line.
    myMainPanel.add(new JBLabel("Connecting to " + username + "@" + host + ":" + port + "..."), BorderLayout.NORTH);
  }

  @NotNull
  public JPanel getMainPanel() { return myMainPanel; }
}
