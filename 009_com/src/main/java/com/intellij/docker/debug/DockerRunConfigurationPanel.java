/*
 * Builds a one-row form for choosing which Docker run configuration a DockerBeforeRunTask should
 * target and, for a Docker Compose configuration, which service. The panel owns two combos:
 * DockerRunConfigCombo lists the project's Docker run configurations wrapped as TargetRunConfig
 * values, and ComposeServiceCombo lists the services of the selected compose configuration. A
 * listener on the first combo refills the second whenever its selection changes, so the two stay
 * in step. resetFrom loads a task's stored target into both combos, and getTargetRunConfig reads
 * them back, merging the chosen service name into a compose target.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DockerRunConfigurationPanel {
  /**
   * Service name given to every compose target when it is first wrapped;
   * ComposeServiceCombo.resetFrom treats an empty name as "pick the first service", and
   * getTargetRunConfig replaces it with the real choice.
   */
  private static final String CHOOSE_SERVICE = "";

  private final Project myProject;

  private ComboBox myRunConfigCombo;
  private ComboBox myServiceCombo;

  private JPanel myPanel;
  private JBLabel myServiceLabel;

  DockerRunConfigurationPanel(@NotNull Project project) {
    myProject = project;
    $$$setupUI$$$();
    // The service label is only created inside the layout setup, so it can be attached only after
    // that; until then setEnabled on the service combo does not reach the label.
    getServiceCombo().attachLabel(myServiceLabel);
  }

  JPanel getPanel() {
    return myPanel;
  }

  private DockerRunConfigCombo getRunConfigCombo() {
    return (DockerRunConfigCombo)myRunConfigCombo;
  }

  private ComposeServiceCombo getServiceCombo() {
    return (ComposeServiceCombo)myServiceCombo;
  }

  /**
   * Registers the listener on both combos so a caller hears a change to either the run
   * configuration or the service.
   */
  void addActionListener(@NotNull ActionListener listener) {
    getServiceCombo().addActionListener(listener);
    getRunConfigCombo().getComboBox().addActionListener(listener);
  }

  /**
   * Returns null when no run configuration is selected, or when a compose configuration is
   * selected but no service is; a container target is returned unchanged, and a compose target is
   * returned as a new copy carrying the selected service name.
   */
  @Nullable
  DockerBeforeRunTask.TargetRunConfig getTargetRunConfig() {
    DockerBeforeRunTask.TargetRunConfig selectedRunConfig = getRunConfigCombo().getSelection();
    if (selectedRunConfig == null) {
      return null;
    }
    if (selectedRunConfig instanceof DockerBeforeRunTask.TargetContainerRunConfig) {
      return selectedRunConfig;
    }
    // Only container and compose targets are produced by wrapDockerRunConfig, so anything that is
    // not a container target must be a compose target here.
    assert selectedRunConfig instanceof DockerBeforeRunTask.TargetComposeRunConfig;
    DockerBeforeRunTask.TargetComposeRunConfig template = (DockerBeforeRunTask.TargetComposeRunConfig)selectedRunConfig;
    String serviceName = getServiceCombo().getSelectedService();
    return serviceName == null ? null : template.createWithServiceName(serviceName);
  }

  void resetFrom(@NotNull DockerBeforeRunTask task) {
    DockerBeforeRunTask.TargetRunConfig targetRunConfig = task.getTargetRunConfig();
    // The run configuration is selected first so the service combo can then be filled from the
    // same stored target, including its saved service name.
    getRunConfigCombo().selectRunConfig(targetRunConfig);
    getServiceCombo().resetFrom(targetRunConfig);
  }

  private void createUIComponents() {
    myRunConfigCombo = new DockerRunConfigCombo(myProject);

    myServiceCombo = new ComposeServiceCombo();

    // Keeps the service list tied to the run configuration: each selection change refills and
    // re-enables or disables the service combo.
    getRunConfigCombo().getComboBox().addActionListener(e -> getServiceCombo().resetFrom(getRunConfigCombo().getSelection()));
  }

  /**
   * Lays out a 1x4 grid: label and combo for the run configuration, then label and combo for the
   * service; createUIComponents must run first so both combo fields exist before they are added.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myPanel = new JPanel();
    myPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel configLabel = new JBLabel();
    configLabel.setText("Docker configuration:");
    myPanel.add(configLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    myPanel.add(myRunConfigCombo, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    myServiceLabel = new JBLabel();
    myServiceLabel.setText("Service:");
    myPanel.add(myServiceLabel, new GridConstraints(0, 2, 1, 1, 0, 0, 0, 0, null, null, null));
    myPanel.add(myServiceCombo, new GridConstraints(0, 3, 1, 1, 0, 1, 6, 0, null, null, null));
    configLabel.setLabelFor(myRunConfigCombo);
    myServiceLabel.setLabelFor(myServiceCombo);
  }

  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

  static class DockerRunConfigCombo extends ComboBox<DockerBeforeRunTask.TargetRunConfig> {

    /**
     * Holds one wrapped target per Docker run configuration followed by a single null entry, which
     * stands for "no configuration".
     */
    private final CollectionComboBoxModel<DockerBeforeRunTask.TargetRunConfig> myListModel = new CollectionComboBoxModel<>();

    DockerRunConfigCombo(@NotNull Project project) {
      super();
      RunManager runManager = RunManager.getInstance(project);
      for (RunConfiguration next : runManager
        .getConfigurationsList(DockerCloudType.getRunConfigurationType())) {
        // Every configuration of the Docker run configuration type is expected to be a
        // deploy-to-server configuration; wrapDockerRunConfig further requires a compose, image or
        // Dockerfile source and throws otherwise.
        assert (next instanceof DeployToServerRunConfiguration) : "unexpected docker run config: " + next;
        DeployToServerRunConfiguration config = (DeployToServerRunConfiguration)next;
        myListModel.add(wrapDockerRunConfig(config));
      }
      myListModel.add((DockerBeforeRunTask.TargetRunConfig)null);
      getComboBox().setModel(myListModel);

      getComboBox().setRenderer(new ColoredListCellRenderer<DockerBeforeRunTask.TargetRunConfig>() {
        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends DockerBeforeRunTask.TargetRunConfig> list,
                                             DockerBeforeRunTask.TargetRunConfig value, int index, boolean selected, boolean focused) {
          // The trailing null entry is drawn as an empty row with no icon.
          if (value == null) {
            return;
          }
          DeployToServerRunConfiguration<?, ?> runConig = value.getDockerRunConfig();
          setIcon(DockerRunConfigurationUtils.getRunConfigurationIcon(runConig));

          append(runConig.getName());
        }
      });
    }

    private JComboBox<DockerBeforeRunTask.TargetRunConfig> getComboBox() {
      return this;
    }

    /**
     * With no stored target the first list item is chosen: for configurations A and B the list is
     * [A, B, null] and A is selected; with none the list is [null] and nothing is selected. A
     * stored target is matched by identity of its Docker run configuration, and if none matches
     * the selection is cleared.
     */
    void selectRunConfig(@Nullable DockerBeforeRunTask.TargetRunConfig target) {
      DockerBeforeRunTask.TargetRunConfig toSelect = null;
      if (target == null) {
        toSelect = ContainerUtil.getFirstItem(myListModel.getItems());
      }
      else {
        toSelect = myListModel.getItems().stream().filter(that -> that != null && that.getDockerRunConfig() == target.getDockerRunConfig()).findFirst().orElse(null);
      }
      getComboBox().setSelectedItem(toSelect);
    }

    @Nullable
    DockerBeforeRunTask.TargetRunConfig getSelection() {
      return (DockerBeforeRunTask.TargetRunConfig)myListModel.getSelectedItem();
    }

    @Nullable
    private static DockerBeforeRunTask.TargetRunConfig wrapDockerRunConfig(@Nullable DeployToServerRunConfiguration<?, ?> runConfig) {
      if (runConfig == null) {
        return null;
      }
      SingletonDeploymentSourceType sourceType = DockerRunConfigurationUtils.getDeploymentSourceType(runConfig);
      if (DockerComposeDeploymentSourceType.getInstance() == sourceType) {
        return new DockerBeforeRunTask.TargetComposeRunConfig(runConfig, CHOOSE_SERVICE);
      }
      else if (DockerImageDeploymentSourceType.getInstance() == sourceType || DockerFileDeploymentSourceType.getInstance() == sourceType) {
        return new DockerBeforeRunTask.TargetContainerRunConfig(runConfig);
      }
      throw new IllegalStateException("Unexpected run config: " + runConfig);
    }
  }

  /**
   * Lists the services of the currently selected compose target and disables itself, together with
   * its attached label, for any other selection.
   */
  static class ComposeServiceCombo extends ComboBox<String> {

    private JLabel myAttachedLabel;

    ComposeServiceCombo() {
      super(new CollectionComboBoxModel<>(), 200);
      setEditable(false);
    }

    void attachLabel(JLabel label) {
      myAttachedLabel = label;
    }

    @Override
    public CollectionComboBoxModel<String> getModel() {
      //noinspection unchecked
      return ((CollectionComboBoxModel<String>)super.getModel());
    }

    /**
     * Always clears the list first, so no service names from a previous configuration remain. For
     * a compose target it lists getAllServices and selects the stored name, or the first service
     * when the stored name is empty; for a container target or null it clears the selection and
     * disables the combo.
     */
    public void resetFrom(@Nullable DockerBeforeRunTask.TargetRunConfig targetRunConfig) {
      getModel().removeAll();

      if (targetRunConfig instanceof DockerBeforeRunTask.TargetComposeRunConfig) {
        setEnabled(true);
        DockerBeforeRunTask.TargetComposeRunConfig targetImpl = (DockerBeforeRunTask.TargetComposeRunConfig)targetRunConfig;
        List<String> serviceNames = targetImpl.getAllServices();
        getModel().add(serviceNames);

        String selectedService = targetImpl.getServiceName();

        setSelectedItem(StringUtil.isEmpty(selectedService) ? ContainerUtil.getFirstItem(serviceNames) : selectedService);
      }
      else {
        setSelectedItem(null);
        setEnabled(false);
      }
    }

    /**
     * Mirrors the enabled state onto the attached label so the label greys out with the combo.
     */
    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      if (myAttachedLabel != null) {
        myAttachedLabel.setEnabled(enabled);
      }
    }

    /**
     * Null when nothing is selected, which getTargetRunConfig turns into a null target.
     */
    public String getSelectedService() {
      return (String)getSelectedItem();
    }
  }
}
