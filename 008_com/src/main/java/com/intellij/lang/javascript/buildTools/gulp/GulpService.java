package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskTreeView;
import com.intellij.lang.javascript.buildTools.base.JsbtToolWindowManager;
import com.intellij.lang.javascript.buildTools.gulp.rc.GulpConfigurationType;
import com.intellij.lang.javascript.buildTools.gulp.rc.GulpRunConfiguration;
import com.intellij.lang.javascript.buildTools.gulp.rc.GulpRunConfigurationProducer;
import com.intellij.lang.javascript.buildTools.gulp.rc.GulpRunSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * gulp as a build tool: gulpfiles are its build files; their tasks are listed by gulp itself (the gulp package installed
 * beside the gulpfile, --tasks-simple), and run by gulp run configurations.
 */
public class GulpService extends JsbtService {
  private static final AtomicNotNullLazyValue<GulpService> INSTANCE = newLazyInstance(GulpService.class);
  private static final Set<String> GULPFILE_NAMES = Set.of("gulpfile.js", "Gulpfile.js", "gulpfile.babel.js", "gulpfile.ts", "gulpfile.mjs", "gulpfile.cjs");
  private static final int FETCH_TIMEOUT_MILLIS = 30_000;

  private final Map<Project, GulpfileManager> myFileManagers = new ConcurrentHashMap<>();

  @NotNull
  public static GulpService getInstance() {
    return INSTANCE.getValue();
  }

  @NotNull
  @Override
  public String getName() {
    return "Gulp";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Gulp.Gulp;
  }

  @NotNull
  @Override
  public JsbtFileManager getFileManager(@NotNull Project project) {
    return myFileManagers.computeIfAbsent(project, p -> {
      Disposer.register(p, () -> myFileManagers.remove(p));
      return new GulpfileManager(p);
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

  @NotNull
  @Override
  public List<VirtualFile> detectAllBuildfilesInContentRoots(@NotNull Project project, boolean webModulesOnly, boolean checkContent) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
      if (isBuildfile(file)) result.add(file);
    }
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  @Override
  public String getBuildfileCommonName() {
    return "gulpfile.js";
  }

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return !file.isDirectory() && GULPFILE_NAMES.contains(file.getName());
  }

  @NotNull
  @Override
  public JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    return new GulpfileStructure(buildfile, List.of());
  }

  /** Asks gulp (the package installed above the gulpfile, run by the project's interpreter) for the gulpfile's tasks. */
  @NotNull
  @Override
  public GulpfileStructure fetchBuildfileStructure(@NotNull Project project, @NotNull VirtualFile gulpfile) throws JsbtTaskFetchException {
    NodePackage gulp = GulpUtil.getGulpPackage(project, null, gulpfile);
    File bin = gulp.isEmptyPath() ? null : NodePackage.findBinFile(new File(gulp.getSystemDependentPath()), "gulp", "bin/gulp.js");
    if (bin == null) {
      throw new JsbtTaskFetchException("Package 'gulp' is not installed for " + gulpfile.getPath() + ": run npm install gulp");
    }
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    if (interpreter == null) {
      throw new JsbtTaskFetchException("Please specify Node.js interpreter");
    }
    ProcessOutput output;
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(false);
    try {
      commandLine.withWorkDirectory(gulpfile.getParent().getPath());
      commandLine.addParameters(bin.getAbsolutePath(), "--no-color", "--tasks-simple", "--gulpfile", gulpfile.getPath(),
                                "--cwd", gulpfile.getParent().getPath());
      NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
      output = NodeCommandLineUtil.execute(commandLine, FETCH_TIMEOUT_MILLIS);
    }
    catch (ExecutionException e) {
      throw new JsbtTaskFetchException("Cannot list the tasks of " + gulpfile.getPath() + ": " + e.getMessage(), e);
    }
    if (output.isTimeout() || output.getExitCode() != 0) {
      throw new JsbtTaskFetchException("Cannot list the tasks of " + gulpfile.getPath() + (output.isTimeout() ? ": timed out" : "") +
                                       "\n" + output.getStdout() + output.getStderr());
    }
    List<String> tasks = new ArrayList<>();
    for (String line : output.getStdoutLines()) {
      if (!line.trim().isEmpty()) tasks.add(line.trim());
    }
    return new GulpfileStructure(gulpfile, tasks);
  }

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    return GulpConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  /** The same gulpfile and tasks ({@code copyPerformer}: another gulp configuration or run settings). */
  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration runConfiguration, @NotNull Object copyPerformer) {
    GulpRunSettings other = copyPerformer instanceof GulpRunConfiguration ? ((GulpRunConfiguration)copyPerformer).getRunSettings()
                             : copyPerformer instanceof GulpRunSettings ? (GulpRunSettings)copyPerformer : null;
    if (!(runConfiguration instanceof GulpRunConfiguration) || other == null) {
      return false;
    }
    GulpRunSettings settings = ((GulpRunConfiguration)runConfiguration).getRunSettings();
    return new File(settings.getGulpfilePath()).equals(new File(other.getGulpfilePath())) && settings.getTasks().equals(other.getTasks());
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration runConfiguration, @NotNull JsbtTaskSet taskSet) {
    GulpRunConfiguration configuration = (GulpRunConfiguration)runConfiguration;
    GulpRunSettings settings = configuration.getRunSettings().toBuilder()
      .setGulpfilePath(taskSet.getBuildfile().getPath())
      .setTasks(taskSet.getTaskNames())
      .build();
    GulpRunConfigurationProducer.setupConfigurationFromSettings(configuration, settings);
  }

  @Override
  public boolean showTaskListingSettingsDialog(@NotNull Project project, @Nullable VirtualFile selectedBuildfile) {
    return false;
  }
}
