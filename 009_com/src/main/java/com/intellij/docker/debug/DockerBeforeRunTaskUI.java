/*
 * Edits a DockerBeforeRunTask in a form with a target picker, a port-forwarding table, a custom
 * command, read-only derived options and a health-check checkbox. resetFrom loads the task into
 * the widgets, using copies of its port mappings; createUI lays them out; applyTo writes the
 * widgets into a given task. The command field shows the stored custom command, or else a command
 * auto-adjusted from the target and the current port rows. Changing the target or editing a
 * container port recomputes the options and the command.
 */
package com.intellij.docker.debug;

import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.Column;
import com.intellij.remoteServer.util.JTableWrapper;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.ui.table.JBTable;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerBeforeRunTaskUI {
  static final Logger LOG = Logger.getInstance(DockerBeforeRunTaskUI.class);

  /**
   * Source for resetFrom, and the reference onTopRowChanged compares against to decide whether to
   * keep the saved custom command.
   */
  private final DockerBeforeRunTask myInputTask;

  private final DockerRunConfigurationPanel myTopRow;
  private final ExpandableTextField myCommandTextField;
  private final JTextField myOptionsTextField;
  private final JCheckBox myWaitForHealthCheck;
  /**
   * Passed to getAutoAdjustedCommand whenever the auto command is computed.
   */
  private final RemoteServerRequestAdapterFactory myRunConfigurationAdapter;

  private final JPanel myPortsTablePanel;
  private final JTableWrapper<RemotePortRequest, ColumnBase> myTableWrapper;

  public DockerBeforeRunTaskUI(@NotNull Project project,
                               @NotNull RemoteServerRequestAdapterFactory runConfigurationAdapter,
                               @NotNull DockerBeforeRunTask task) {
    myInputTask = task;
    myRunConfigurationAdapter = runConfigurationAdapter;

    myTopRow = new DockerRunConfigurationPanel(project);
    myTopRow.addActionListener(e -> onTopRowChanged(myTopRow.getTargetRunConfig()));

    myCommandTextField = new ExpandableTextField();
    // With zero columns the preferred width is not set from a column count, so the layout decides
    // the width.
    myCommandTextField.setColumns(0);
    myOptionsTextField = new JBTextField();
    // Read-only because its text is always recomputed from the port rows.
    myOptionsTextField.setEditable(false);

    myWaitForHealthCheck = new JBCheckBox("Wait for HEALTHCHECK");

    JBTable portsTable = new JBTable();
    portsTable.setShowColumns(true);
    // Column order: description, local port (read-only), container port (editable).
    myTableWrapper = new JTableWrapper<>(portsTable, new ColumnBase[]{new DescriptionColumn(), 
      new LocalPortColumn(), new ContainerPortColumn()});
    myPortsTablePanel = ToolbarDecorator.createDecorator(portsTable).createPanel();
    myPortsTablePanel.setPreferredSize(new Dimension(-1, 300));
  }

  @Nullable
  private String computeOptions() {
    // Example: rows with local port 5005 and effective remote port 5005, and local port 8080 and
    // effective remote port 80, give "-p 5005:5005 -p 8080:80".
    String result = myTableWrapper
      .getInputRows()
      .stream()
      .map(mapping -> "-p " + mapping.getLocalPort() + ":" + mapping.getEffectiveRemotePort())
      .collect(Collectors.joining(" "));
    // An empty table joins to an empty string, which nullize turns into null, so the options field
    // is cleared.
    return StringUtil.nullize(result, true);
  }

  public void applyTo(@NotNull DockerBeforeRunTask task) {
    // Table rows are copies, so each is matched back to the task's own port request by id, and
    // only its remote port is written back.
    for (RemotePortRequest row : myTableWrapper.getInputRows()) {
      task.getRequest().findPortRequest(row.getId()).setRemotePort(row.getRemotePort());
    }
    DockerBeforeRunTask.TargetRunConfig targetRunConfig = myTopRow.getTargetRunConfig();
    task.setTargetRunConfig(targetRunConfig);
    task.setWaitForHealthCheck(myWaitForHealthCheck.isSelected());
    // Uses the picker's current target, so the command is compared with the auto command for that
    // same target.
    task.setCustomCommand(getStorableCommand(targetRunConfig));
  }

  public void resetFrom() {
    myTopRow.resetFrom(myInputTask);
    myWaitForHealthCheck.setSelected(myInputTask.isWaitForHealthCheck());
    // The table edits copies, so the task's ports change only through applyTo.
    myTableWrapper.setInputRows(ContainerUtil.map(myInputTask.getPortMappings(), DockerBeforeRunTaskUI::copyOf));
    // Starts from the stored target and command; a blank stored command falls back to the auto
    // command.
    refreshOptionsAndCommand(myInputTask.getTargetRunConfig(), myInputTask.getCustomCommand());
  }

  public JPanel createUI() {
    FormBuilder builder = FormBuilder.createFormBuilder();
    builder.addComponent(myTopRow.getPanel());
    builder.addLabeledComponentFillVertically("Port Forwarding:", myPortsTablePanel);
    builder.addLabeledComponent("Custom Command:", myCommandTextField);
    builder.addLabeledComponent("Custom Options:", myOptionsTextField);
    builder.addComponent(myWaitForHealthCheck);
    return builder.getPanel();
  }

  private void onTopRowChanged(@Nullable DockerBeforeRunTask.TargetRunConfig targetRunConfig) {

    // The saved custom command is kept only when the picker is back on the task's saved target;
    // any other target passes null, so the field shows that target's auto command.
    String customCommand = Objects.equals(targetRunConfig, myInputTask.getTargetRunConfig())
      ? myInputTask.getCustomCommand()
      : null;

    refreshOptionsAndCommand(targetRunConfig, customCommand);
  }

  private void refreshOptionsAndCommand(@Nullable DockerBeforeRunTask.TargetRunConfig targetRunConfig, @Nullable String customCommand) {
    String computedOptions = computeOptions();
    myOptionsTextField.setText(computedOptions);

    String command = null;
    // A blank custom command falls back to the auto command; if that is blank too, the field is
    // set to null and cleared.
    if (!StringUtil.isEmptyOrSpaces(customCommand)) {
      command = customCommand;
    }
    else {
      String autoCommand = computeAutoAdjustedCommand(targetRunConfig);
      if (!StringUtil.isEmptyOrSpaces(autoCommand)) {
        command = autoCommand;
      }
    }
    myCommandTextField.setText(command);
  }

  private String computeAutoAdjustedCommand(@Nullable DockerBeforeRunTask.TargetRunConfig targetRunConfig) {
    // The request is built from the current table rows, so the auto command reflects edits not yet
    // applied; a null target gives null.
    return (targetRunConfig == null) ? null : targetRunConfig.getAutoAdjustedCommand(myRunConfigurationAdapter,
      new RemoteServerRequest(myTableWrapper.getInputRows().toArray(new RemotePortRequest[0])));
  }

  @NotNull
  private static RemotePortRequest copyOf(@NotNull RemotePortRequest row) {
    // Every field, the remote port included, is copied, so table edits never reach the task until
    // applyTo.
    RemotePortRequest copy = new RemotePortRequest(row.getId(), row.getPresentableDescription(), row.getLocalPort(), row.isMainDebugPort());
    copy.setRemotePort(row.getRemotePort());
    return copy;
  }

  private String getStorableCommand(@Nullable DockerBeforeRunTask.TargetRunConfig targetRunConfig) {
    String actualCommand = myCommandTextField.getText();
    String autoCommand = computeAutoAdjustedCommand(targetRunConfig);
    // Example: field " run.sh " and auto command "run.sh" match after trimming, so null is stored
    // and the command keeps following the auto value; a blank field with a non-blank auto command
    // is stored as typed.
    return isTheSameCommand(actualCommand, autoCommand) ? null : actualCommand;
  }

  private static boolean isTheSameCommand(@Nullable String commandA, @Nullable String commandB) {
    // Two non-blank commands are compared after trimming; otherwise they match only when both are
    // blank.
    if (!StringUtil.isEmptyOrSpaces(commandA) && !StringUtil.isEmptyOrSpaces(commandB)) {
      return commandA.trim().equals(commandB.trim());
    }
    else {
      return StringUtil.isEmptyOrSpaces(commandA) && StringUtil.isEmptyOrSpaces(commandB);
    }
  }


  /**
   * Fixes the row type to RemotePortRequest so the wrapper's column array has one element type.
   */
  private static abstract class ColumnBase extends Column<RemotePortRequest> {
    ColumnBase(String name) {
      super(name);
    }
  }

  private static class DescriptionColumn extends ColumnBase {
    DescriptionColumn() {
      super("Port");
    }

    @Override
    public Object getColumnValue(RemotePortRequest row) {
      return row.getPresentableDescription();
    }
  }

  private static class LocalPortColumn extends ColumnBase {
    LocalPortColumn() {
      super("Local port");
    }

    @Override
    public Object getColumnValue(RemotePortRequest row) {
      return String.valueOf(row.getLocalPort());
    }

    public boolean isEditable() {
      return false;
    }

  }

  /**
   * Not static, because setColumnValue reads myTopRow and myCommandTextField and calls
   * refreshOptionsAndCommand.
   */
  private class ContainerPortColumn extends ColumnBase {
    ContainerPortColumn() {
      super("Container port");
    }

    @Override
    public Object getColumnValue(RemotePortRequest row) {
      int value = row.getRemotePort();
      // -1 marks an unset container port, which is shown as the local port; for example, local
      // 5005 with remote -1 shows "5005".
      if (value == -1) {
        value = row.getLocalPort();
      }
      return String.valueOf(value);
    }

    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(RemotePortRequest row, Object object) {
      // Blank text clears the port to -1; any other text must be an integer, or Integer.parseInt
      // throws NumberFormatException.
      String text = (String)object;
      int intValue;
      if (StringUtil.isEmptyOrSpaces(text)) {
        intValue = -1;
      }
      else {
        intValue = Integer.parseInt(text);
        if (intValue == row.getLocalPort()) {
          // a container port equal to the local port is stored as "not set"
          intValue = -1;
        }
      }
      row.setRemotePort(intValue);
      // The field's current text is passed as the custom command, so typed text is kept; only a
      // blank field is replaced by the auto command recomputed from the new ports, and the options
      // always refresh.
      refreshOptionsAndCommand(myTopRow.getTargetRunConfig(), myCommandTextField.getText());
    }

  }

}
