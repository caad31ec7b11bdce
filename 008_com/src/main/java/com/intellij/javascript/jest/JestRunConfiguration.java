package com.intellij.javascript.jest;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtNodeRunProfileState;
import com.intellij.lang.javascript.buildTools.base.JsbtRunConfigurationUtil;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Runs Jest (the project's jest package with node) on what its settings name: all tests, a file, or a suite or test of a
 * file (chosen by Jest's test name pattern).
 */
public class JestRunConfiguration extends RunConfigurationBase<JestRunSettings> {
  /**
   * Until settings are set or read, the defaults apply: the project's interpreter, empty paths,
   * scope ALL and no test names.
   */
  private JestRunSettings myRunSettings = new JestRunSettings.Builder().build();

  public JestRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  public JestRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull JestRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  /** Named after the test names ("Calculator adds"), else the test file's name, else "All Tests". */
  public void setGeneratedName() {
    // Test names win over the scope kind, so a SUITE or TEST is named by its names joined with
    // spaces, e.g. ["Calculator", "adds"] gives "Calculator adds".
    if (!myRunSettings.getTestNames().isEmpty()) {
      setName(StringUtil.join(myRunSettings.getTestNames(), " "));
    }
    else if (myRunSettings.getScopeKind() == JestScopeKind.TEST_FILE) {
      // Only the file name is kept, e.g. "src/sum.test.js" gives "sum.test.js".
      setName(new File(myRunSettings.getTestFileSystemDependentPath()).getName());
    }
    else {
      setName("All Tests");
    }
  }

  @Override
  public SettingsEditor<JestRunConfiguration> getConfigurationEditor() {
    return null;
  }

  /** Jest's arguments: the config file, the test file and the pattern of the names (a suite: its tests; a test: it alone). */
  @NotNull
  public List<String> createJestArguments() {
    List<String> arguments = new ArrayList<>();
    // An empty config path passes no --config, so Jest looks up its own configuration.
    if (!myRunSettings.getConfigFileSystemDependentPath().isEmpty()) {
      arguments.add("--config");
      arguments.add(myRunSettings.getConfigFileSystemDependentPath());
    }
    // Every scope but ALL names a test file, SUITE and TEST included, so the name pattern below
    // only filters that one file.
    if (myRunSettings.getScopeKind() != JestScopeKind.ALL) {
      arguments.add("--runTestsByPath");
      arguments.add(myRunSettings.getTestFileSystemDependentPath());
    }
    if (myRunSettings.getScopeKind() == JestScopeKind.SUITE || myRunSettings.getScopeKind() == JestScopeKind.TEST) {
      // a JavaScript regular expression: its special characters escaped
      String names = StringUtil.join(myRunSettings.getTestNames(), " ").replaceAll("[.*+?^${}()|\\[\\]\\\\/]", "\\\\$0");
      arguments.add("--testNamePattern");
      // SUITE anchors only the start so every test under the suite matches; TEST also anchors the
      // end, so only that exact name matches, e.g. "^a\.b adds \(x\)$".
      arguments.add("^" + names + (myRunSettings.getScopeKind() == JestScopeKind.TEST ? "$" : ""));
    }
    return arguments;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    NodeJsInterpreter interpreter = myRunSettings.getInterpreterRef().resolveNotNull(getProject());
    String workingDir = myRunSettings.getWorkingDirSystemDependentPath();
    // The virtual file system takes '/'-separated paths; context is null when the working folder
    // does not exist.
    VirtualFile context = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(workingDir));
    NodePackage pkg = JestUtil.PKG_DESCRIPTOR.findFirstDirectDependencyPackage(getProject(), interpreter, context);
    // An empty package path means no jest package was found; otherwise the bin is looked up as
    // "jest" or "bin/jest.js" inside the package.
    File bin = pkg.isEmptyPath() ? null : NodePackage.findBinFile(new File(pkg.getSystemDependentPath()), "jest", "bin/jest.js");
    if (bin == null) {
      throw new ExecutionException("Cannot find the jest package: install jest in the project (npm install jest)");
    }
    // Node runs the jest bin in the working folder with the arguments built above and the default
    // environment.
    return new JsbtNodeRunProfileState(environment, myRunSettings.getInterpreterRef(), "", new File(workingDir), bin.getAbsolutePath(),
                                       createJestArguments(), EnvironmentVariablesData.DEFAULT);
  }

  @Override
  public void readExternal(Element element) {
    JestRunSettings.Builder builder = new JestRunSettings.Builder();
    builder.setInterpreterRef(NodeJsInterpreterRef.create(JsbtRunConfigurationUtil.readText(element, "node-interpreter")));
    builder.setWorkingDir(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "working-dir")));
    // The config file path is kept under the tag "jest-options"; readExternal and writeExternal
    // must use the same tag names.
    builder.setConfigFilePath(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "jest-options")));
    String scope = JsbtRunConfigurationUtil.readText(element, "scope-kind");
    // A missing scope reads as ALL; valueOf throws IllegalArgumentException for a name that is not
    // a JestScopeKind constant.
    builder.setScopeKind(scope == null ? JestScopeKind.ALL : JestScopeKind.valueOf(scope));
    builder.setTestFilePath(StringUtil.notNullize(JsbtRunConfigurationUtil.readText(element, "test-file")));
    builder.setTestNames(JsbtRunConfigurationUtil.readList(element, "test-names", "test-name"));
    myRunSettings = builder.build();
  }

  @Override
  public void writeExternal(Element element) {
    JsbtRunConfigurationUtil.writeText(element, "node-interpreter", myRunSettings.getInterpreterRef().getReferenceName());
    JsbtRunConfigurationUtil.writeText(element, "working-dir", myRunSettings.getWorkingDirSystemDependentPath());
    // An empty config path is not written; reading it back gives "" through notNullize.
    if (!myRunSettings.getConfigFileSystemDependentPath().isEmpty()) {
      JsbtRunConfigurationUtil.writeText(element, "jest-options", myRunSettings.getConfigFileSystemDependentPath());
    }
    JsbtRunConfigurationUtil.writeText(element, "scope-kind", myRunSettings.getScopeKind().name());
    // The test file is written only for scopes that use it; a missing one reads back as "".
    if (myRunSettings.getScopeKind() != JestScopeKind.ALL) {
      JsbtRunConfigurationUtil.writeText(element, "test-file", myRunSettings.getTestFileSystemDependentPath());
    }
    if (!myRunSettings.getTestNames().isEmpty()) {
      JsbtRunConfigurationUtil.writeList(element, "test-names", "test-name", myRunSettings.getTestNames());
    }
  }
}
