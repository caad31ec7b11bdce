package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The editor of a Dockerfile's or an image's deployment: what is built (the Dockerfile, its context, build arguments and options)
 * or run (the image), then the container: its name, entrypoint, command, environment and run options; the preview shows the
 * `docker run` command line these give.
 */
public class DockerDeploymentEditor extends DockerDeploymentEditorBase {
  /**
   * For an image source the Dockerfile and build fields are neither shown nor written back.
   */
  private final boolean myImageSource;
  private final JTextField mySourceFile = new JTextField();
  private final JTextField myContextFolder = new JTextField();
  private final JTextField myImageTag = new JTextField();
  private final JCheckBox myBuildOnly = new JCheckBox("Build image only");
  private final JTextField myBuildOptions = new JTextField();
  private final DockerKeyValueFieldWithBrowseButton myBuildArgs = new PairsField("Build Args", "No build arguments");
  private final JTextField myContainerName = new JTextField();
  private final JTextField myEntrypoint = new JTextField();
  private final JTextField myCommand = new JTextField();
  private final DockerKeyValueFieldWithBrowseButton myEnvVars = new PairsField("Environment Variables", "No variables");
  private final JCheckBox myPublishAllPorts = new JCheckBox("Publish all ports");
  private final JTextField myRunOptions = new JTextField();
  private final CommandPreviewField myPreview = new CommandPreviewField();

  public DockerDeploymentEditor(@NotNull Project project, boolean imageSource) {
    super(project);
    myImageSource = imageSource;
    myPreview.setEditable(false);
  }

  @Override
  protected void resetEditorFrom(@NotNull DockerDeploymentConfiguration configuration) {
    super.resetEditorFrom(configuration);
    mySourceFile.setText(StringUtil.notNullize(configuration.getSourceFilePath()));
    myContextFolder.setText(StringUtil.notNullize(configuration.getContextFolderPath()));
    myImageTag.setText(StringUtil.notNullize(configuration.getImageTag()));
    myBuildOnly.setSelected(configuration.isBuildOnly());
    myBuildOptions.setText(StringUtil.notNullize(configuration.getBuildCliOptions()));
    myBuildArgs.setPairs(toMap(configuration.getBuildArgs()));
    myContainerName.setText(StringUtil.notNullize(configuration.getContainerName()));
    myEntrypoint.setText(StringUtil.notNullize(configuration.getEntrypoint()));
    myCommand.setText(StringUtil.notNullize(configuration.getCommand()));
    myEnvVars.setPairs(toMap(configuration.getEnvVars()));
    myPublishAllPorts.setSelected(configuration.isPublishAllPorts());
    myRunOptions.setText(StringUtil.notNullize(configuration.getRunCliOptions()));
    // The preview shows the stored configuration, not later typing; applyEditorTo rebuilds it.
    myPreview.setSplittedText(runCommandLine(configuration));
  }

  @Override
  protected void applyEditorTo(@NotNull DockerDeploymentConfiguration configuration) throws ConfigurationException {
    // Build settings are written only for a Dockerfile source; an image source leaves whatever the
    // configuration already holds.
    if (!myImageSource) {
      configuration.setSourceFilePath(StringUtil.nullize(mySourceFile.getText(), true));
      configuration.setContextFolderPath(StringUtil.nullize(myContextFolder.getText(), true));
      configuration.setBuildOnly(myBuildOnly.isSelected());
      configuration.setBuildCliOptions(StringUtil.nullize(myBuildOptions.getText(), true));
      configuration.setBuildArgs(myBuildArgs.mapPairs(DockerEnvVarImpl::new));
    }
    // Tag and container name are stored as typed, blanks included, unlike the fields nullized
    // below.
    configuration.setImageTag(myImageTag.getText());
    configuration.setContainerName(myContainerName.getText());
    configuration.setEntrypoint(StringUtil.nullize(myEntrypoint.getText(), true));
    configuration.setCommand(StringUtil.nullize(myCommand.getText(), true));
    configuration.setEnvVars(myEnvVars.mapPairs(DockerEnvVarImpl::new));
    configuration.setPublishAllPorts(myPublishAllPorts.isSelected());
    configuration.setRunCliOptions(StringUtil.nullize(myRunOptions.getText(), true));
    // Rebuilt from the configuration just written, so the preview matches what was applied.
    myPreview.setSplittedText(runCommandLine(configuration));
    super.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    FormBuilder form = FormBuilder.createFormBuilder();
    if (myImageSource) {
      form.addLabeledComponent("Image ID or name:", myImageTag);
    }
    else {
      form.addLabeledComponent("Dockerfile:", mySourceFile);
      form.addLabeledComponent("Context folder:", myContextFolder);
      form.addLabeledComponent("Image tag:", myImageTag);
      form.addComponent(myBuildOnly);
      form.addLabeledComponent("Build args:", myBuildArgs);
      form.addLabeledComponent("Build options:", myBuildOptions);
    }
    form.addLabeledComponent("Container name:", myContainerName);
    form.addLabeledComponent("Entrypoint:", myEntrypoint);
    form.addLabeledComponent("Command:", myCommand);
    form.addLabeledComponent("Environment variables:", myEnvVars);
    form.addComponent(myPublishAllPorts);
    form.addLabeledComponent("Run options:", myRunOptions);
    form.addLabeledComponent("Command preview:", myPreview);
    return form.getPanel();
  }

  /** The `docker run` command line the container's settings give. */
  @NotNull
  private static List<String> runCommandLine(@NotNull DockerDeploymentConfiguration configuration) {
    // Order follows `docker run`: options first, then the image, then the command's words.
    // Example: name "web", -P, tag "app", command "ls -l" give docker run --name web -P app ls -l.
    List<String> command = new ArrayList<>();
    command.add("docker");
    command.add("run");
    if (!StringUtil.isEmptyOrSpaces(configuration.getContainerName())) {
      command.add("--name");
      command.add(configuration.getContainerName());
    }
    if (!StringUtil.isEmptyOrSpaces(configuration.getEntrypoint())) {
      command.add("--entrypoint");
      command.add(configuration.getEntrypoint());
    }
    for (DockerEnvVarImpl variable : configuration.getEnvVars()) {
      command.add("-e");
      // A null value gives "NAME=" with an empty value.
      command.add(variable.getName() + "=" + StringUtil.notNullize(variable.getValue()));
    }
    if (configuration.isPublishAllPorts()) command.add("-P");
    // Run options are split like a shell line, double quotes grouping words, and must come before
    // the image.
    if (!StringUtil.isEmptyOrSpaces(configuration.getRunCliOptions())) command.addAll(ParametersListUtil.parse(configuration.getRunCliOptions()));
    // A blank tag prints as "<image>".
    command.add(StringUtil.isEmptyOrSpaces(configuration.getImageTag()) ? "<image>" : configuration.getImageTag());
    // Words after the image are the container's command arguments.
    if (!StringUtil.isEmptyOrSpaces(configuration.getCommand())) command.addAll(ParametersListUtil.parse(configuration.getCommand()));
    return command;
  }

  @NotNull
  private static Map<String, String> toMap(@NotNull List<DockerEnvVarImpl> variables) {
    // Keeps list order; a null value becomes empty text; a repeated name keeps the last value.
    Map<String, String> result = new LinkedHashMap<>();
    for (DockerEnvVarImpl variable : variables) result.put(variable.getName(), StringUtil.notNullize(variable.getValue()));
    return result;
  }

  /** Name and value pairs, edited in the table of a dialog. */
  private static class PairsField extends DockerKeyValueFieldWithBrowseButton {
    /**
     * Title and empty text are given per field, so build arguments and environment share one
     * class.
     */
    private final String myDialogTitle;
    private final String myEmptyText;

    PairsField(@NotNull String dialogTitle, @NotNull String emptyText) {
      myDialogTitle = dialogTitle;
      myEmptyText = emptyText;
    }

    @NotNull
    @Override
    protected String getDialogTitle() {
      return myDialogTitle;
    }

    @NotNull
    @Override
    protected String getEmptyText() {
      return myEmptyText;
    }
  }
}
