package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Runs an npm (or yarn) command of a package.json: "run" with its scripts, "install", "test", ...
 */
public class NpmRunConfiguration extends RunConfigurationBase<NpmRunSettings> {
  /**
   * Starts from the builder's defaults: "run" with no scripts and no package.json.
   * checkConfiguration reports that as an error until it is filled in.
   */
  private NpmRunSettings myRunSettings = NpmRunSettings.builder().build();

  public NpmRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  public NpmRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull NpmRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  /** Named after its scripts ("build", "lint, test"), or after its command. */
  public void setGeneratedName() {
    setName(suggestedName());
  }

  @NotNull
  public String suggestedName() {
    // With scripts ["build", "lint"] the name is "build, lint". "run" with no scripts falls
    // through and is named "run".
    if (myRunSettings.getCommand() == NpmCommand.RUN_SCRIPT && !myRunSettings.getScriptNames().isEmpty()) {
      return StringUtil.join(myRunSettings.getScriptNames(), ", ");
    }
    // npm's name is used for yarn too, e.g. "update" and never "upgrade".
    return myRunSettings.getCommand().getCliOption();
  }

  @Override
  public SettingsEditor<NpmRunConfiguration> getConfigurationEditor() {
    return new NpmRunConfigurationEditor(getProject());
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    return new NpmRunProfileState(myRunSettings, environment);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    String packageJsonPath = myRunSettings.getPackageJsonSystemDependentPath();
    // The checks run in this order, so a missing package.json is reported before a missing script
    // or a bad interpreter.
    if (packageJsonPath.isEmpty()) {
      throw new RuntimeConfigurationError("Unspecified package.json file");
    }
    if (!new File(packageJsonPath).isFile()) {
      throw new RuntimeConfigurationError("No such package.json file: " + packageJsonPath);
    }
    if (myRunSettings.getCommand() == NpmCommand.RUN_SCRIPT && myRunSettings.getScriptNames().isEmpty()) {
      throw new RuntimeConfigurationError("Unspecified script name");
    }
    NodeInterpreterUtil.checkForRunConfiguration(myRunSettings.getInterpreterRef().resolve(getProject()));
  }

  @Override
  public void readExternal(Element element) {
    NpmRunSettings.Builder builder = NpmRunSettings.builder();
    // A missing element or value attribute falls back to the builder's default, here the empty
    // path.
    builder.setPackageJsonPath(value(element, "package-json", ""));
    NpmCommand command = NpmCommand.findByCliOption(value(element, "command", null));
    // An unknown or missing command reads as "run".
    builder.setCommand(command != null ? command : NpmCommand.RUN_SCRIPT);
    List<String> scripts = new ArrayList<>();
    Element scriptsElement = element.getChild("scripts");
    if (scriptsElement != null) {
      for (Object script : scriptsElement.getChildren("script")) {
        String name = ((Element)script).getAttributeValue("value");
        // A script element without a value attribute is skipped.
        if (name != null) scripts.add(name);
      }
    }
    builder.setScriptNames(scripts);
    builder.setArguments(value(element, "arguments", ""));
    builder.setInterpreterRef(NodeJsInterpreterRef.create(value(element, "node-interpreter", null)));
    builder.setNodeOptions(value(element, "node-options", ""));
    String packageManager = value(element, "package-manager", null);
    // No package-manager element means the project's package manager. writeExternal leaves the
    // element out in exactly that case, so a write followed by a read keeps the choice.
    builder.setPackageManagerPackageRef(packageManager != null ? NpmUtil.DESCRIPTOR.createPackageRef(packageManager)
                                                               : NpmUtil.createProjectPackageManagerPackageRef());
    builder.setEnvData(readEnvData(element));
    myRunSettings = builder.build();
  }

  @Override
  public void writeExternal(Element element) {
    // Written with "/" separators. checkConfiguration converts the path back to the platform form
    // before testing the file.
    element.addContent(new Element("package-json").setAttribute("value", myRunSettings.getPackageJsonSystemIndependentPath()));
    // npm's name is stored even when yarn runs the command, since findByCliOption only matches
    // npm's names.
    element.addContent(new Element("command").setAttribute("value", myRunSettings.getCommand().getCliOption()));
    // An empty script list, empty arguments and empty node options are written as absent elements;
    // readExternal restores them as empty.
    if (!myRunSettings.getScriptNames().isEmpty()) {
      Element scripts = new Element("scripts");
      for (String name : myRunSettings.getScriptNames()) {
        scripts.addContent(new Element("script").setAttribute("value", name));
      }
      element.addContent(scripts);
    }
    if (!myRunSettings.getArguments().isEmpty()) {
      element.addContent(new Element("arguments").setAttribute("value", myRunSettings.getArguments()));
    }
    element.addContent(new Element("node-interpreter").setAttribute("value", myRunSettings.getInterpreterRef().getReferenceName()));
    if (!myRunSettings.getNodeOptions().isEmpty()) {
      element.addContent(new Element("node-options").setAttribute("value", myRunSettings.getNodeOptions()));
    }
    if (!NpmUtil.isProjectPackageManagerPackageRef(myRunSettings.getPackageManagerPackageRef())) {
      element.addContent(new Element("package-manager").setAttribute("value", myRunSettings.getPackageManagerPackageRef().getIdentifier()));
    }
    writeEnvData(element, myRunSettings.getEnvData());
  }

  /**
   * Returns the "value" attribute of the named child, or the default when either the child or the
   * attribute is missing.
   */
  static String value(@NotNull Element parent, @NotNull String name, String defaultValue) {
    Element child = parent.getChild(name);
    String value = child != null ? child.getAttributeValue("value") : null;
    return value != null ? value : defaultValue;
  }

  /** {@code <envs><env name= value=/>...</envs>}; {@code <pass-parent-envs value="false"/>} where the parent's are not passed. */
  @NotNull
  static EnvironmentVariablesData readEnvData(@NotNull Element parent) {
    Map<String, String> envs = new LinkedHashMap<>();
    Element envsElement = parent.getChild("envs");
    if (envsElement != null) {
      for (Object child : envsElement.getChildren("env")) {
        Element env = (Element)child;
        String name = env.getAttributeValue("name");
        // An env without a name is dropped, and a missing value becomes "". A repeated name keeps
        // the last value in its first position.
        if (name != null) envs.put(name, StringUtil.notNullize(env.getAttributeValue("value")));
      }
    }
    // Anything but "false", including a missing element, passes the parent's environment.
    return EnvironmentVariablesData.create(envs, !"false".equals(value(parent, "pass-parent-envs", "true")));
  }

  static void writeEnvData(@NotNull Element parent, @NotNull EnvironmentVariablesData data) {
    // The envs element is always written, even when empty. pass-parent-envs is written only when
    // false, matching the "true" default readExternal assumes.
    Element envs = new Element("envs");
    for (Map.Entry<String, String> entry : data.getEnvs().entrySet()) {
      envs.addContent(new Element("env").setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    parent.addContent(envs);
    if (!data.isPassParentEnvs()) {
      parent.addContent(new Element("pass-parent-envs").setAttribute("value", "false"));
    }
  }
}
