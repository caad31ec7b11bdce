// Stand-in for the host IDE's remote-SDK plug-in: the fields of a Vagrant machine (its folder and machine name).
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VagrantCredentialsEditor {
  private final JTextField myFolderField = new JTextField();
  private final JTextField myMachineNameField = new JTextField();
  private final JLabel myFolderLabel = new JLabel("Vagrant instance folder:");
  private final JPanel myPanel;
  private final StatusPanel myStatusPanel;

  public VagrantCredentialsEditor(VagrantSupport vagrantSupport, VagrantBasedCredentialsHolder initialCredentials, Project project,
                                  StatusPanel statusPanel) {
    myStatusPanel = statusPanel;
    if (initialCredentials != null) {
      myFolderField.setText(initialCredentials.getVagrantFolder());
      myMachineNameField.setText(initialCredentials.getMachineName());
    }
    else if (project != null && project.getBasePath() != null) {
      myFolderField.setText(project.getBasePath());
    }
    myPanel = FormBuilder.createFormBuilder().addLabeledComponent(myFolderLabel, myFolderField)
      .addLabeledComponent(new JLabel("Machine name:"), myMachineNameField).getPanel();
  }

  public JPanel getPanel() { return myPanel; }

  /** Lines the labels up with the anchor's (their width). */
  public void setAnchor(JComponent anchor) { myFolderLabel.setPreferredSize(anchor.getPreferredSize()); }

  /** The folder and machine typed, or null without a folder. */
  public VagrantBasedCredentialsHolder getVagrantCredentials() {
    String folder = myFolderField.getText().trim();
    if (folder.isEmpty()) return null;
    String machine = myMachineNameField.getText().trim();
    return new VagrantBasedCredentialsHolder(folder, machine.isEmpty() ? null : machine);
  }

  public void onSelected() { myStatusPanel.setStatus(""); }
}
