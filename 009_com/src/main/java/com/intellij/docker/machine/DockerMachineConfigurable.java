package com.intellij.docker.machine;

import com.intellij.docker.DockerSettings;
import com.intellij.openapi.options.Configurable;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** The settings page of the Docker, Docker Compose and Docker Machine programs' paths. */
public class DockerMachineConfigurable implements Configurable {
  private final JTextField myDockerPath = new JTextField();
  private final JTextField myDockerComposePath = new JTextField();
  private final JTextField myDockerMachinePath = new JTextField();

  @Override
  public String getDisplayName() {
    return "Docker Tools";
  }

  @Override
  public JComponent createComponent() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("Docker executable:", myDockerPath)
      .addLabeledComponent("Docker Compose executable:", myDockerComposePath)
      .addLabeledComponent("Docker Machine executable:", myDockerMachinePath)
      .getPanel();
  }

  @Override
  public boolean isModified() {
    DockerSettings settings = DockerSettings.getInstance();
    // Modified when any field's text differs from its stored path; the compare is exact, so added
    // spaces count.
    return !myDockerPath.getText().equals(settings.getDockerPath()) ||
           !myDockerComposePath.getText().equals(settings.getDockerComposePath()) ||
           !myDockerMachinePath.getText().equals(settings.getDockerMachinePath());
  }

  @Override
  public void apply() {
    DockerSettings settings = DockerSettings.getInstance();
    // Stored as typed: no trimming, and no check that the program exists.
    settings.setDockerPath(myDockerPath.getText());
    settings.setDockerComposePath(myDockerComposePath.getText());
    settings.setDockerMachinePath(myDockerMachinePath.getText());
  }

  @Override
  public void reset() {
    DockerSettings settings = DockerSettings.getInstance();
    // Shows the stored paths again, dropping edits not applied.
    myDockerPath.setText(settings.getDockerPath());
    myDockerComposePath.setText(settings.getDockerComposePath());
    myDockerMachinePath.setText(settings.getDockerMachinePath());
  }
}
