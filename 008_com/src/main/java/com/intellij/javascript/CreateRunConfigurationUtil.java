package com.intellij.javascript;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/** The run configurations a project generator makes for the new project, added to the project's run manager. */
public class CreateRunConfigurationUtil {
  private static final Logger LOG = Logger.getInstance(CreateRunConfigurationUtil.class);
  /** The id of the JavaScript Debug configuration type (the debugger's plug-in registers it). */
  private static final String JAVASCRIPT_DEBUG_TYPE = "JavascriptDebugType";

  /**
   * A JavaScript Debug configuration of the page the project serves on localhost at the port, its URL set through the
   * configuration's own reading of its stored form; nothing where no debugger registers the type.
   */
  public static void debugConfiguration(@NotNull Project project, int port) {
    // The type is found by id, so this needs nothing from the debugger's plug-in at compile time.
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(JAVASCRIPT_DEBUG_TYPE);
    if (type == null || type.getConfigurationFactories().length == 0) return;
    RunManager runManager = RunManager.getInstance(project);
    // The first factory of the type is used.
    RunnerAndConfigurationSettings settings = runManager.createConfiguration("Debug Application", type.getConfigurationFactories()[0]);
    try {
      settings.getConfiguration().readExternal(new Element("configuration").setAttribute("uri", "http://localhost:" + port));
    }
    catch (InvalidDataException e) {
      // If the stored form is rejected, the failure is logged and the configuration is never
      // added.
      LOG.warn(e);
      return;
    }
    runManager.addConfiguration(settings);
  }

  /** An npm configuration running the script of the package.json in the project's folder; it becomes the selected one. */
  public static void npmConfiguration(@NotNull Project project, @NotNull String script) {
    // Only a package.json directly in the base folder counts. With none, nothing is made.
    VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(project.getBaseDir());
    if (packageJson == null) return;
    RunManager runManager = RunManager.getInstance(project);
    // The configuration is named after the script.
    RunnerAndConfigurationSettings settings = runManager.createConfiguration(script, NpmConfigurationType.getInstance().getFactory());
    NpmRunConfiguration configuration = (NpmRunConfiguration)settings.getConfiguration();
    // Only the package.json path, command and script change. The other run settings keep their
    // starting values.
    configuration.setRunSettings(configuration.getRunSettings().toBuilder()
                                   .setPackageJsonPath(packageJson.getPath())
                                   .setCommand(NpmCommand.RUN_SCRIPT)
                                   .setScriptNames(Collections.singletonList(script))
                                   .build());
    runManager.addConfiguration(settings);
    // Selection comes after adding, so the configuration is known to the run manager by then.
    runManager.setSelectedConfiguration(settings);
  }
}
