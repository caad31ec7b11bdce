package com.intellij.lang.javascript.buildTools.gulp.rc;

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
import com.intellij.lang.javascript.buildTools.gulp.GulpUtil;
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

/** Runs tasks of a gulpfile with the Gulp command-line tool of the gulp package. */
public class GulpRunConfiguration extends RunConfigurationBase<GulpRunSettings> {
  /**
   * Default settings until readExternal or setRunSettings replaces them.
   */
  private GulpRunSettings myRunSettings = new GulpRunSettings.Builder().build();

  public GulpRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  public GulpRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull GulpRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  @Override
  public SettingsEditor<GulpRunConfiguration> getConfigurationEditor() {
    return new GulpRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Null covers both an empty path and a path where no file exists; the message shows the path
    // as stored.
    if (myRunSettings.getGulpfile() == null) {
      throw new RuntimeConfigurationError("No such gulpfile: " + myRunSettings.getGulpfilePath());
    }
    // Only checks the interpreter; getState resolves it again with resolveNotNull.
    NodeInterpreterUtil.checkForRunConfiguration(myRunSettings.getInterpreterRef().resolve(getProject()));
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    VirtualFile gulpfile = myRunSettings.getGulpfile();
    if (gulpfile == null) {
      throw new ExecutionException("No such gulpfile: " + myRunSettings.getGulpfilePath());
    }
    // The interpreter helps find the gulp package; the run itself is started from the reference.
    NodeJsInterpreter interpreter = myRunSettings.getInterpreterRef().resolveNotNull(getProject());
    NodePackage pkg = GulpUtil.getGulpPackage(getProject(), interpreter, gulpfile);
    // An empty package path yields no bin file, which leads to the error below.
    File bin = pkg.isEmptyPath() ? null : NodePackage.findBinFile(new File(pkg.getSystemDependentPath()), "gulp", "bin/gulp.js");
    if (bin == null) {
      throw new ExecutionException("Cannot find the gulp command-line tool: install gulp in the project (npm install gulp)");
    }
    // Argument order is gulp options, tasks, then the user's arguments. Example: tasks [build,
    // test] with arguments "--env prod" give --color --gulpfile /p/gulpfile.js build test --env
    // prod.
    List<String> arguments = new ArrayList<>();
    arguments.add("--color");
    arguments.add("--gulpfile");
    arguments.add(gulpfile.getPath());
    arguments.addAll(myRunSettings.getTasks());
    // Parsed as a command line, so a quoted part stays one argument; an empty string adds nothing.
    arguments.addAll(ParametersListUtil.parse(myRunSettings.getArguments().trim()));
    // Gulp runs in the gulpfile's folder.
    return new JsbtNodeRunProfileState(environment, myRunSettings.getInterpreterRef(), myRunSettings.getNodeOptions(),
                                       new File(gulpfile.getParent().getPath()), bin.getAbsolutePath(), arguments, myRunSettings.getEnvData());
  }

  @Override
  public void readExternal(Element element) {
    GulpRunSettings.Builder builder = new GulpRunSettings.Builder();
    builder.setInterpreterRef(NodeJsInterpreterRef.create(JsbtRunConfigurationUtil.readText(element, "node-interpreter")));
    // A missing value becomes an empty string, so the settings never hold null text.
    builder.setNodeOptions(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "node-options")));
    builder.setGulpfilePath(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "gulpfile")));
    builder.setTasks(JsbtRunConfigurationUtil.readList(element, "tasks", "task"));
    builder.setArguments(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "arguments")));
    builder.setEnvData(JsbtRunConfigurationUtil.readEnvData(element));
    // The whole settings object is replaced, and values absent from the element take the builder's
    // defaults.
    myRunSettings = builder.build();
  }

  @Override
  public void writeExternal(Element element) {
    JsbtRunConfigurationUtil.writeText(element, "node-interpreter", myRunSettings.getInterpreterRef().getReferenceName());
    JsbtRunConfigurationUtil.writeText(element, "node-options", myRunSettings.getNodeOptions());
    JsbtRunConfigurationUtil.writeText(element, "gulpfile", myRunSettings.getGulpfilePath());
    JsbtRunConfigurationUtil.writeList(element, "tasks", "task", myRunSettings.getTasks());
    // An empty arguments string is not written; readExternal reads the missing value back as "".
    if (!myRunSettings.getArguments().isEmpty()) {
      JsbtRunConfigurationUtil.writeText(element, "arguments", myRunSettings.getArguments());
    }
    JsbtRunConfigurationUtil.writeEnvData(element, myRunSettings.getEnvData());
  }
}
