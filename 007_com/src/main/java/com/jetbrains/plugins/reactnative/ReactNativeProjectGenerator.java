/*
 * Generates a React Native project by running the react-native-cli package with "init" and the
 * base directory's name, from the parent directory and without a temporary staging folder. When
 * the process starts, a "yes" answer is written to its input. After generation, the module
 * excludes the android and ios folders, and the project's JavaScript language level is set to
 * Flow. The post-install step then creates an Android run configuration, plus an iOS one on macOS,
 * on a pooled thread and selects the last one created. A project path whose final name is not an
 * identifier-like token is rejected before the base checks run.
 */
package com.jetbrains.plugins.reactnative;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.impl.ContentEntryImpl;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.util.PathUtil;
import com.intellij.xml.util.XmlStringUtil;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ReactNativeProjectGenerator extends NpmPackageProjectGenerator {

  /**
   * The package name is used both for installation and as the package of the single npx command.
   */
  public static final String REACT_NATIVE_CLI = "react-native-cli";
  private static final Logger LOG = Logger.getInstance(ReactNativeProjectGenerator.class);

  @Nls
  @NotNull
  public String getName() {
    return "React Native";
  }

  @Override
  public String getDescription() {
    return "<a href='https://facebook.github.io/react-native/'>React Native</a> lets you build mobile apps using only JavaScript. It uses the same design as React, letting you compose a rich mobile UI from declarative components.";
  }

  @NotNull
  @Override
  protected Filter[] filters(@NotNull Project project,
                             @NotNull VirtualFile baseDir) {
    // No console filters are applied to the generator's output.
    return Filter.EMPTY_ARRAY;
  }

  @NotNull
  @Override
  protected String executable(@NotNull NodePackage pkg) {
    // Runs the CLI's index.js directly from the package folder: a package at <pkg> gives <pkg>
    // plus the platform separator plus index.js.
    return pkg.getSystemDependentPath() + File.separator + "index.js";
  }

  @NotNull
  @Override
  protected String[] generatorArgs(@NotNull Project project,
                                   @NotNull VirtualFile baseDir) {
    // The second argument is only the last path segment of baseDir; it pairs with workingDir,
    // which runs the command from baseDir's parent.
    return new String[] {"init", baseDir.getName()};
  }

  @Override
  protected void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry) {
    // With a null entry nothing happens, including the language-level change.
    if (entry != null) {
      entry.addExcludeFolder(baseDir.getUrl() + "/android");
      entry.addExcludeFolder(baseDir.getUrl() + "/ios");
      // The cast to ContentEntryImpl is how the project is reached from the entry; any other
      // ContentEntry implementation would throw ClassCastException here.
      Project project = ((ContentEntryImpl)entry).getRootModel().getProject();
      setLanguageLevel(project);

    }
  }

  private static void createRunConfigurations(@NotNull final Project project,
                                              @NotNull final VirtualFile baseDir) {
    final ConfigurationType configurationType = ReactNativeRunConfigurationType.getInstance();
    // This runs on a pooled thread after generation, so the project may already be closed by then;
    // in that case nothing is created.
    if (project.isDisposed()) return;
    final RunManager runManager = RunManager.getInstance(project);
    // Android is always created; on macOS, iOS is created next and, being assigned last, becomes
    // the selected configuration.
    RunnerAndConfigurationSettings rc = createRunConfiguration(project, runManager, configurationType, ReactNativePlatform.ANDROID, baseDir);
    if (SystemInfo.isMac) {
      rc = createRunConfiguration(project, runManager, configurationType, ReactNativePlatform.IOS, baseDir);
    }

    RunManager.getInstance(project).setSelectedConfiguration(rc);
  }

  @NotNull
  private static RunnerAndConfigurationSettings createRunConfiguration(Project project,
                                                                       RunManager runManager,
                                                                       ConfigurationType configurationType,
                                                                       ReactNativePlatform platform, VirtualFile baseDir) {
    // Uses the first factory of the configuration type and takes the configuration name from the
    // platform's readable name.
    final RunnerAndConfigurationSettings settings = runManager.createConfiguration(
      platform.getReadableName(),
      configurationType.getConfigurationFactories()[0]);
    final ReactNativeRunConfiguration rc = (ReactNativeRunConfiguration)(Object)settings.getConfiguration();
    rc.setPlatform(platform);
    // Resolving the project interpreter and searching for the package read project state, so they
    // are wrapped in a read action because the caller runs off the UI thread.
    NodePackage pack = ReadAction.compute(() -> {
      NodeJsInterpreter nodeJsInterpreter =
        NodeJsInterpreterRef.createProjectRef().resolve(project);
      return ReactNativeConfigurationEditorKt.findReactNativePackage(project, nodeJsInterpreter);
    });
    // If no package is found, the configuration keeps its default package.
    if (pack != null) {
      rc.setReactNativePackage(pack);
    }
    rc.setWorkingDirectory(baseDir.getPath());
    // The settings are registered with the run manager before being returned, so the caller can
    // select them.
    runManager.addConfiguration(settings);
    return settings;
  }

  private static void setLanguageLevel(Project project) {
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
  }

  @NotNull
  @Override
  protected String packageName() {
    return REACT_NATIVE_CLI;
  }

  @NotNull
  @Override
  protected String presentablePackageName() {
    return "React Native:";
  }

  @NotNull
  @Override
  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return Collections.singletonList(new NpxPackageDescriptor.NpxCommand(REACT_NATIVE_CLI, "react-native"));
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Logos.Jsx_16;
  }

  @NotNull
  @Override
  protected Runnable postInstall(@NotNull final Project project,
                                 @NotNull final VirtualFile baseDir,
                                 File workingDir) {
    // The returned runnable only schedules work; on the pooled thread, the base post-install step
    // finishes before the run configurations are created.
    return () -> {
      // Run the base post-install step and then create run configurations on a pooled thread.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        super.postInstall(project, baseDir, workingDir).run();
        createRunConfigurations(project, baseDir);
      });
    };
  }

  @Override
  protected boolean generateInTemp() {
    // Generation happens in place rather than in a temporary directory.
    return false;
  }

  @NotNull
  @Override
  protected File workingDir(Settings settings, @NotNull VirtualFile baseDir) {
    // Uses the parent of baseDir because generatorArgs names baseDir itself as the target of init.
    return VfsUtilCore.virtualToIoFile(baseDir.getParent());
  }

  @Override
  protected void onProcessHandlerCreated(@NotNull ProcessHandler processHandler) {
    // Answer 'yes' to the generator's prompt
    OutputStream output = processHandler.getProcessInput();
    if (output != null) {
      try {
        output.write("yes\n".getBytes(CharsetToolkit.UTF8_CHARSET));
        output.flush();
        // Without a terminal-capable console, the stream is closed to send end-of-input after the
        // answer; with a terminal console it stays open for further typing.
        boolean noTtyInConsole = !TerminalExecutionConsole.isAcceptable(processHandler);
        if (noTtyInConsole) {
          output.close();
        }
      }
      catch (IOException e) {
        // Write failures are logged and not rethrown, so project generation continues.
        LOG.warn("Cannot write input to " + processHandler.getClass(), e);
      }
    }
    else {
      LOG.warn("Null process input");
    }
    LOG.info("Answered 'yes' to prompt");
  }

  @Override
  protected String validateProjectPath(@NotNull String path) {
    // Only the last path segment is checked, not the whole path.
    String name = PathUtil.getFileName(path);
    // The first character must be a letter, underscore or $, and the rest may also be digits:
    // "my-app" fails on the hyphen, "MyApp_2" passes, and an empty name fails because at least one
    // character is required.
    if(!name.matches("[$a-zA-Z_][0-9a-zA-Z_$]*")){
      return XmlStringUtil.wrapInHtml(name + " is not a valid name for a project. Please use an alphanumeric project name");
    }
    // The base class's path checks run only after the name passes.
    return super.validateProjectPath(path);
  }
}
