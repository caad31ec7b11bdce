package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtNodeRunProfileState;
import com.intellij.lang.javascript.buildTools.base.JsbtRunConfigurationUtil;
import com.intellij.lang.javascript.buildTools.grunt.GruntUtil;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/** Runs tasks of a gruntfile with the Grunt command-line tool of the grunt package. */
public class GruntRunConfiguration extends RunConfigurationBase<GruntRunSettings> {
  /**
   * Defaults until readExternal or setRunSettings replaces them: the project interpreter, an empty
   * gruntfile path and no tasks.
   */
  private GruntRunSettings myRunSettings = new GruntRunSettings.Builder().build();

  public GruntRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  public GruntRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull GruntRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  @Override
  public SettingsEditor<GruntRunConfiguration> getConfigurationEditor() {
    return new GruntRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // An empty path and a path to a missing file both give null, so the message may end with an
    // empty path.
    if (myRunSettings.getGruntfile() == null) {
      throw new RuntimeConfigurationError("No such gruntfile: " + myRunSettings.getGruntfilePath());
    }
    // The interpreter is checked only after the gruntfile, so a missing gruntfile is reported
    // first.
    NodeInterpreterUtil.checkForRunConfiguration(myRunSettings.getInterpreterRef().resolve(getProject()));
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    VirtualFile gruntfile = myRunSettings.getGruntfile();
    if (gruntfile == null) {
      throw new ExecutionException("No such gruntfile: " + myRunSettings.getGruntfilePath());
    }
    NodeJsInterpreter interpreter = myRunSettings.getInterpreterRef().resolveNotNull(getProject());
    NodePackage pkg = GruntUtil.getGruntPackage(getProject(), interpreter, gruntfile).getGruntCliPackage();
    // An empty path means no package was found, so no bin lookup is attempted. Otherwise the
    // package's "grunt" bin, or bin/grunt, is used.
    File bin = pkg.isEmptyPath() ? null : NodePackage.findBinFile(new File(pkg.getSystemDependentPath()), "grunt", "bin/grunt");
    if (bin == null) {
      throw new ExecutionException("Cannot find the grunt command-line tool: install grunt in the project (npm install grunt)");
    }
    List<String> arguments = new ArrayList<>();
    
    // The order is --gruntfile, then the tasks, then the user's arguments. For example, tasks
    // [build, test] with arguments " --verbose " give --gruntfile /p/Gruntfile.js build test
    // --verbose.
    arguments.add("--gruntfile");
    arguments.add(gruntfile.getPath());
    arguments.addAll(myRunSettings.getTasks());
    // Trimmed, then split like a command line, so quoted parts stay one argument.
    arguments.addAll(ParametersListUtil.parse(myRunSettings.getArguments().trim()));
    // Grunt runs in the gruntfile's folder, with the bin passed to node as the script.
    return new JsbtNodeRunProfileState(environment, myRunSettings.getInterpreterRef(), myRunSettings.getNodeOptions(),
                                       new File(gruntfile.getParent().getPath()), bin.getAbsolutePath(), arguments, myRunSettings.getEnvData());
  }

  @Override
  public void readExternal(Element element) {
    GruntRunSettings.Builder builder = new GruntRunSettings.Builder();
    // A missing element becomes an empty string through notNullize, so a partly written
    // configuration still loads.
    builder.setInterpreterRef(NodeJsInterpreterRef.create(JsbtRunConfigurationUtil.readText(element, "node-interpreter")));
    builder.setNodeOptions(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "node-options")));
    builder.setGruntfilePath(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "gruntfile")));
    builder.setTasks(JsbtRunConfigurationUtil.readList(element, "tasks", "task"));
    builder.setArguments(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "arguments")));
    builder.setEnvData(JsbtRunConfigurationUtil.readEnvData(element));
    myRunSettings = builder.build();
  }

  @Override
  public void writeExternal(Element element) {
    // The element names here must match those read in readExternal, or saved settings come back
    // empty.
    JsbtRunConfigurationUtil.writeText(element, "node-interpreter", myRunSettings.getInterpreterRef().getReferenceName());
    JsbtRunConfigurationUtil.writeText(element, "node-options", myRunSettings.getNodeOptions());
    JsbtRunConfigurationUtil.writeText(element, "gruntfile", myRunSettings.getGruntfilePath());
    JsbtRunConfigurationUtil.writeList(element, "tasks", "task", myRunSettings.getTasks());
    // Empty arguments are left out. readExternal reads the missing element back as "", so saving
    // and loading give the same settings.
    if (!myRunSettings.getArguments().isEmpty()) {
      JsbtRunConfigurationUtil.writeText(element, "arguments", myRunSettings.getArguments());
    }
    JsbtRunConfigurationUtil.writeEnvData(element, myRunSettings.getEnvData());
  }
}
