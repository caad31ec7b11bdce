package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.util.ParameterizedRunnable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab of a container's (or image's) content in the Docker view: shows a part of its settings; where the editor has a save
 * callback, "Save" hands the container's settings with the edited part replaced to it (which recreates the container).
 */
public abstract class DockerRuntimeEditorBase {
  private final String myName;
  @Nullable private final ParameterizedRunnable<DockerAgentContainerConfig> mySaveCallback;
  /**
   * Built on the first getMainPanel call and reused afterwards.
   */
  private JPanel myMainPanel;

  protected DockerRuntimeEditorBase(@NotNull String name, @Nullable ParameterizedRunnable<DockerAgentContainerConfig> saveCallback) {
    myName = name;
    mySaveCallback = saveCallback;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public JComponent getMainPanel() {
    // createEditorComponent runs only once, on the first call. Later calls return the same panel.
    if (myMainPanel == null) {
      myMainPanel = new JPanel(new BorderLayout());
      myMainPanel.add(createEditorComponent(), BorderLayout.CENTER);
      // Without a callback there is no Save button, and the tab cannot change the container.
      if (mySaveCallback != null) {
        JButton save = new JButton("Save");
        save.addActionListener(e -> save());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        myMainPanel.add(buttons, BorderLayout.SOUTH);
      }
    }
    return myMainPanel;
  }

  /** Hands the edited settings to the save callback. */
  public void save() {
    // createEditedConfig is reached only when a callback exists, so read-only editors (an image's
    // properties) never call it.
    if (mySaveCallback != null) mySaveCallback.run(createEditedConfig());
  }

  @NotNull
  protected abstract JComponent createEditorComponent();

  @NotNull
  protected abstract DockerAgentContainerConfig createEditedConfig();

  /** The container's settings, each part taken from the original unless replaced. */
  protected static class EditedConfig implements DockerAgentContainerConfig {
    private final DockerAgentContainerConfig myOriginal;
    String[] myEntrypoint;
    String[] myCommand;
    DockerPortBinding[] myPortBindings;
    DockerVolumeBinding[] myVolumeBindings;
    DockerEnvVar[] myEnvVars;

    protected EditedConfig(@NotNull DockerAgentContainerConfig original) {
      myOriginal = original;
      // The original's arrays are shared by reference. Assigning a new array leaves the original
      // untouched, but changing elements in place would alter it too.
      myEntrypoint = original.getEntrypoint();
      myCommand = original.getCommand();
      myPortBindings = original.getPortBindings();
      myVolumeBindings = original.getVolumeBindings();
      myEnvVars = original.getEnvVars();
    }

    @Override
    public String[] getEntrypoint() {
      return myEntrypoint;
    }

    @Override
    public String[] getCommand() {
      return myCommand;
    }

    @Override
    public DockerPortBinding[] getPortBindings() {
      return myPortBindings;
    }

    @Override
    public Boolean getPublishAllPorts() {
      return myOriginal.getPublishAllPorts();
    }

    @Override
    public DockerLink[] getLinks() {
      return myOriginal.getLinks();
    }

    @Override
    public DockerVolumeBinding[] getVolumeBindings() {
      return myVolumeBindings;
    }

    @Override
    public DockerEnvVar[] getEnvVars() {
      return myEnvVars;
    }

    @Override
    public DockerLabel[] getLabels() {
      return myOriginal.getLabels();
    }
  }
}
