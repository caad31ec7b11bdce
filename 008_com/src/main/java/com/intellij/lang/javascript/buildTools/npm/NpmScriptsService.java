package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskTreeView;
import com.intellij.lang.javascript.buildTools.base.JsbtToolWindowManager;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationProducer;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunSettings;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import icons.JavaScriptLanguageIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * npm as a build tool: the project's package.json files (outside node_modules) are its build files, their scripts its
 * tasks, run by npm run configurations; the "npm" tool window lists them.
 */
public class NpmScriptsService extends JsbtService {
  private static final AtomicNotNullLazyValue<NpmScriptsService> INSTANCE = newLazyInstance(NpmScriptsService.class);

  private final Map<Project, JsbtFileManager> myFileManagers = new ConcurrentHashMap<>();

  @NotNull
  public static NpmScriptsService getInstance() {
    return INSTANCE.getValue();
  }

  @NotNull
  @Override
  public String getName() {
    return "npm";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Npm.Npm_16;
  }

  @NotNull
  @Override
  public JsbtFileManager getFileManager(@NotNull Project project) {
    return myFileManagers.computeIfAbsent(project, p -> {
      JsbtFileManager manager = new JsbtFileManager(p, this);
      Disposer.register(p, () -> myFileManagers.remove(p));
      return manager;
    });
  }

  @NotNull
  @Override
  protected JsbtToolWindowManager createToolWindowManager(@NotNull Project project) {
    return new JsbtToolWindowManager(project, this, getName());
  }

  @NotNull
  @Override
  public JsbtTaskTreeView createTaskTreeView(@NotNull Project project, @Nullable String toolWindowId) {
    return new JsbtTaskTreeView(this, project, toolWindowId);
  }

  @NotNull
  @Override
  public List<VirtualFile> detectAllBuildfiles(@NotNull Project project) {
    return detectAllBuildfilesInContentRoots(project, false, false);
  }

  /** The package.json files of the project's content, node_modules left out, by path. */
  @NotNull
  @Override
  public List<VirtualFile> detectAllBuildfilesInContentRoots(@NotNull Project project, boolean webModulesOnly, boolean checkContent) {
    List<VirtualFile> result = new ArrayList<>(PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles());
    if (result.isEmpty()) {
      for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
        if (isBuildfile(file)) result.add(file);
      }
    }
    if (checkContent) {
      result.removeIf(file -> NpmScriptsUtil.listScriptProperties(project, file).isEmpty());
    }
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  @Override
  public String getBuildfileCommonName() {
    return PackageJsonUtil.FILE_NAME;
  }

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return PackageJsonUtil.isPackageJsonFile(file);
  }

  @NotNull
  @Override
  public JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    return new NpmScriptsStructure(buildfile, Collections.emptyMap());
  }

  @NotNull
  @Override
  public NpmScriptsStructure fetchBuildfileStructure(@NotNull Project project, @NotNull VirtualFile buildfile) throws JsbtTaskFetchException {
    if (!buildfile.isValid() || !isBuildfile(buildfile)) {
      throw new JsbtTaskFetchException("Not a package.json file: " + buildfile.getPath());
    }
    Map<String, String> scripts = ReadAction.compute(() -> {
      Map<String, String> result = new LinkedHashMap<>();
      for (JsonProperty property : NpmScriptsUtil.listScriptProperties(project, buildfile)) {
        String command = NpmScriptsUtil.getScriptCommand(property);
        result.put(property.getName(), command != null ? command : "");
      }
      return result;
    });
    return new NpmScriptsStructure(buildfile, scripts);
  }

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    return NpmConfigurationType.getInstance().getFactory();
  }

  /** The same package.json, command and scripts ({@code copyPerformer}: another npm configuration or run settings). */
  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration runConfiguration, @NotNull Object copyPerformer) {
    if (!(runConfiguration instanceof NpmRunConfiguration)) {
      return false;
    }
    NpmRunSettings other = copyPerformer instanceof NpmRunConfiguration ? ((NpmRunConfiguration)copyPerformer).getRunSettings()
                           : copyPerformer instanceof NpmRunSettings ? (NpmRunSettings)copyPerformer : null;
    if (other == null) {
      return false;
    }
    NpmRunSettings settings = ((NpmRunConfiguration)runConfiguration).getRunSettings();
    return settings.getPackageJsonSystemIndependentPath().equals(other.getPackageJsonSystemIndependentPath()) &&
           settings.getCommand() == other.getCommand() &&
           (settings.getCommand() != NpmCommand.RUN_SCRIPT || settings.getScriptNames().equals(other.getScriptNames()));
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration runConfiguration, @NotNull JsbtTaskSet taskSet) {
    NpmRunConfiguration configuration = (NpmRunConfiguration)runConfiguration;
    NpmRunSettings settings = configuration.getRunSettings().toBuilder()
      .setPackageJsonPath(taskSet.getBuildfile().getPath())
      .setCommand(NpmCommand.RUN_SCRIPT)
      .setScriptNames(taskSet.getTaskNames())
      .build();
    NpmRunConfigurationProducer.setupConfigurationFromSettings(configuration, settings);
  }

  @Override
  public boolean showTaskListingSettingsDialog(@NotNull Project project, @Nullable VirtualFile selectedBuildfile) {
    return false;
  }
}
