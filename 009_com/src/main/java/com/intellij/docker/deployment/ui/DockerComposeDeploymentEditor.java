package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The editor of a compose deployment: the compose files (the first, then the others separated by ';'), the services to bring up
 * (none: all), the environment of `docker-compose` and the options of `up`.
 */
public class DockerComposeDeploymentEditor extends DockerDeploymentEditorBase {
  private final JTextField myComposeFiles = new JTextField();
  private final JTextField myServices = new JTextField();
  private final DockerKeyValueFieldWithBrowseButton myEnvVars = new DockerKeyValueFieldWithBrowseButton() {
    @NotNull
    @Override
    protected String getDialogTitle() {
      return "Environment Variables";
    }

    @NotNull
    @Override
    protected String getEmptyText() {
      return "No variables";
    }
  };
  private final JTextField myUpOptions = new JTextField();

  public DockerComposeDeploymentEditor(@NotNull Project project) {
    super(project);
  }

  @Override
  protected void resetEditorFrom(@NotNull DockerDeploymentConfiguration configuration) {
    super.resetEditorFrom(configuration);
    List<String> files = new ArrayList<>();
    // The primary file goes first: applyEditorTo takes the first ';'-separated piece as the source
    // file and the rest as secondary ones.
    if (configuration.getSourceFilePath() != null) files.add(configuration.getSourceFilePath());
    files.addAll(configuration.getSecondarySourceFiles());
    myComposeFiles.setText(String.join(";", files));
    myServices.setText(String.join(",", configuration.getServices()));
    Map<String, String> variables = new LinkedHashMap<>();
    // A null value shows as empty text; a repeated name keeps its first position but the last
    // value.
    for (DockerEnvVarImpl variable : configuration.getEnvVars()) variables.put(variable.getName(), StringUtil.notNullize(variable.getValue()));
    myEnvVars.setPairs(variables);
    myUpOptions.setText(StringUtil.notNullize(configuration.getRunCliOptions()));
  }

  @Override
  protected void applyEditorTo(@NotNull DockerDeploymentConfiguration configuration) throws ConfigurationException {
    // Example: "a.yml; b.yml" gives source "a.yml" and secondary ["b.yml"]; each piece is trimmed.
    List<String> files = StringUtil.split(myComposeFiles.getText(), ";");
    configuration.setSourceFilePath(files.isEmpty() ? null : files.get(0).trim());
    List<String> secondary = new ArrayList<>();
    // Math.min keeps subList in range on an empty list: subList(0, 0) gives no secondary files.
    for (String file : files.subList(Math.min(1, files.size()), files.size())) secondary.add(file.trim());
    configuration.setSecondarySourceFiles(secondary);
    List<String> services = new ArrayList<>();
    // Blank pieces are dropped, so "web, ,db" gives [web, db]; an empty list brings up all
    // services.
    for (String service : StringUtil.split(myServices.getText(), ",")) if (!service.trim().isEmpty()) services.add(service.trim());
    configuration.setServices(services);
    configuration.setEnvVars(myEnvVars.mapPairs(DockerEnvVarImpl::new));
    // Blank options are stored as null.
    configuration.setRunCliOptions(StringUtil.nullize(myUpOptions.getText(), true));
    super.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("Compose files:", myComposeFiles)
      .addLabeledComponent("Services:", myServices)
      .addLabeledComponent("Environment variables:", myEnvVars)
      .addLabeledComponent("Up options:", myUpOptions)
      .getPanel();
  }
}
