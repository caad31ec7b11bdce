package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The properties of a container (id, name, image, status, with its entrypoint and command editable) or of an image (id, tags,
 * parent: read only).
 */
public class DockerPropertiesRuntimeEditor extends DockerRuntimeEditorBase {
  /**
   * Null for an image. Then only read-only fields are shown, and createEditedConfig throws.
   */
  @Nullable private final DockerAgentContainerInspection myInspection;
  private final DockerApplicationRuntime myRuntime;
  private final JTextField myEntrypoint = new JTextField();
  private final JTextField myCommand = new JTextField();

  public DockerPropertiesRuntimeEditor(@Nullable DockerAgentContainerInspection inspection,
                                       @NotNull DockerApplicationRuntime runtime,
                                       @Nullable ParameterizedRunnable<DockerAgentContainerConfig> saveCallback) {
    // A null callback means no Save button: the tab is read-only.
    super("Properties", saveCallback);
    myInspection = inspection;
    myRuntime = runtime;
    // Without an inspection the entrypoint and command fields stay empty.
    if (inspection != null) {
      myEntrypoint.setText(join(inspection.getContainerConfig().getEntrypoint()));
      myCommand.setText(join(inspection.getContainerConfig().getCommand()));
    }
  }

  @NotNull
  private static String join(@Nullable String[] words) {
    // Null gives empty text. The words are joined as a command line with quoting, so ["sh", "-c",
    // "echo hi"] shows as sh -c "echo hi", and split gives back the same three words.
    return words == null ? "" : ParametersListUtil.join(Arrays.asList(words));
  }

  @NotNull
  @Override
  protected JComponent createEditorComponent() {
    FormBuilder form = FormBuilder.createFormBuilder();
    // A container ID chooses the layout: a container gets editable entrypoint and command fields,
    // anything else gets the image fields.
    if (myRuntime.getContainerId() != null) {
      form.addLabeledComponent("Container ID:", value(myRuntime.getContainerId()));
      form.addLabeledComponent("Name:", value(StringUtil.notNullize(myRuntime.getContainerName())));
      form.addLabeledComponent("Image ID:", value(StringUtil.notNullize(myRuntime.getImageId())));
      form.addLabeledComponent("Status:", value(StringUtil.notNullize(myRuntime.getStatusText())));
      form.addLabeledComponent("Entrypoint:", myEntrypoint);
      form.addLabeledComponent("Command:", myCommand);
    }
    else {
      form.addLabeledComponent("Image ID:", value(StringUtil.notNullize(myRuntime.getImageId())));
      // Tags are joined by ", "; no tags gives empty text.
      form.addLabeledComponent("Tags:", value(myRuntime.getImageRepoTags() == null ? "" : String.join(", ", myRuntime.getImageRepoTags())));
      form.addLabeledComponent("Parent ID:", value(StringUtil.notNullize(myRuntime.getImageParentId())));
    }
    return form.getPanel();
  }

  /** A field showing a value that cannot be edited here. */
  @NotNull
  private static JTextField value(@NotNull String text) {
    JTextField field = new JTextField(text);
    field.setEditable(false);
    return field;
  }

  @NotNull
  @Override
  protected DockerAgentContainerConfig createEditedConfig() {
    // Only a container can be saved, since an image has no container settings to edit.
    if (myInspection == null) throw new IllegalStateException("an image has no container settings");
    EditedConfig config = new EditedConfig(myInspection.getContainerConfig());
    config.myEntrypoint = split(myEntrypoint.getText());
    config.myCommand = split(myCommand.getText());
    return config;
  }

  @Nullable
  private static String[] split(@NotNull String text) {
    // Blank text gives null rather than an empty array, so clearing the field saves no entrypoint
    // or command.
    return StringUtil.isEmptyOrSpaces(text) ? null : ParametersListUtil.parseToArray(text);
  }
}
