package com.intellij.lang.javascript.buildTools.grunt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntConfigurationType;
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntRunConfiguration;
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntRunConfigurationProducer;
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntRunSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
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
 * Grunt as a build tool: Gruntfiles are its build files; their tasks are listed by loading the Gruntfile with the grunt
 * package installed beside it, and run by Grunt run configurations.
 */
public class GruntService extends JsbtService {
  private static final AtomicNotNullLazyValue<GruntService> INSTANCE = newLazyInstance(GruntService.class);
  private static final Set<String> GRUNTFILE_NAMES = Set.of("Gruntfile.js", "gruntfile.js", "Gruntfile.coffee", "gruntfile.coffee");
  private static final int FETCH_TIMEOUT_MILLIS = 30_000;

  private final Map<Project, GruntfileManager> myFileManagers = new ConcurrentHashMap<>();
  private volatile Path myTaskListerScript;

  @NotNull
  public static GruntService getInstance() {
    return INSTANCE.getValue();
  }

  @NotNull
  @Override
  public String getName() {
    return "Grunt";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Grunt.Grunt;
  }

  @NotNull
  @Override
  public JsbtFileManager getFileManager(@NotNull Project project) {
    return myFileManagers.computeIfAbsent(project, p -> {
      Disposer.register(p, () -> myFileManagers.remove(p));
      return new GruntfileManager(p);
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
    return "Gruntfile.js";
  }

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return !file.isDirectory() && GRUNTFILE_NAMES.contains(file.getName());
  }

  @NotNull
  @Override
  public JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    return new GruntfileStructure(buildfile, List.of());
  }

  /** Loads the Gruntfile with the grunt package installed above it (by the project's interpreter) and lists what it registers. */
  @NotNull
  @Override
  public GruntfileStructure fetchBuildfileStructure(@NotNull Project project, @NotNull VirtualFile gruntfile) throws JsbtTaskFetchException {
    NodePackage grunt = GruntUtil.findGruntLibraryPackage(gruntfile.getParent());
    if (grunt == null) {
      throw new JsbtTaskFetchException("Package 'grunt' is not installed for " + gruntfile.getPath() + ": run npm install grunt");
    }
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    if (interpreter == null) {
      throw new JsbtTaskFetchException("Please specify Node.js interpreter");
    }
    ProcessOutput output;
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(false);
    try {
      commandLine.withWorkDirectory(gruntfile.getParent().getPath());
      commandLine.addParameters(getTaskListerScript().toString(), grunt.getSystemDependentPath(), gruntfile.getPath());
      NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
      output = NodeCommandLineUtil.execute(commandLine, FETCH_TIMEOUT_MILLIS);
    }
    catch (ExecutionException | IOException e) {
      throw new JsbtTaskFetchException("Cannot list the tasks of " + gruntfile.getPath() + ": " + e.getMessage(), e);
    }
    if (output.isTimeout() || output.getExitCode() != 0) {
      throw new JsbtTaskFetchException("Cannot list the tasks of " + gruntfile.getPath() + (output.isTimeout() ? ": timed out" : "") +
                                       "\n" + output.getStdout() + output.getStderr());
    }
    List<String> lines = output.getStdoutLines();
    String json = lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    List<String> tasks = new ArrayList<>();
    try {
      JsonElement element = JsonParser.parseString(json);
      for (JsonElement task : element.isJsonArray() ? (JsonArray)element : new JsonArray()) tasks.add(task.getAsString());
    }
    catch (RuntimeException e) {
      throw new JsbtTaskFetchException("Cannot read the tasks of " + gruntfile.getPath() + " from: " + output.getStdout(), e);
    }
    return new GruntfileStructure(gruntfile, tasks);
  }

  @NotNull
  private Path getTaskListerScript() throws IOException {
    Path script = myTaskListerScript;
    if (script == null || !Files.isRegularFile(script)) {
      script = Files.createTempFile("grunt-tasks", ".js");
      script.toFile().deleteOnExit();
      try (InputStream in = GruntService.class.getResourceAsStream("grunt-tasks.js")) {
        if (in == null) throw new IOException("grunt-tasks.js is missing");
        Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
      }
      myTaskListerScript = script;
    }
    return script;
  }

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    return GruntConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  /** The same Gruntfile and tasks ({@code copyPerformer}: another Grunt configuration or run settings). */
  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration runConfiguration, @NotNull Object copyPerformer) {
    GruntRunSettings other = copyPerformer instanceof GruntRunConfiguration ? ((GruntRunConfiguration)copyPerformer).getRunSettings()
                             : copyPerformer instanceof GruntRunSettings ? (GruntRunSettings)copyPerformer : null;
    if (!(runConfiguration instanceof GruntRunConfiguration) || other == null) {
      return false;
    }
    GruntRunSettings settings = ((GruntRunConfiguration)runConfiguration).getRunSettings();
    return new File(settings.getGruntfilePath()).equals(new File(other.getGruntfilePath())) && settings.getTasks().equals(other.getTasks());
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration runConfiguration, @NotNull JsbtTaskSet taskSet) {
    GruntRunConfiguration configuration = (GruntRunConfiguration)runConfiguration;
    GruntRunSettings settings = configuration.getRunSettings().toBuilder()
      .setGruntfilePath(taskSet.getBuildfile().getPath())
      .setTasks(taskSet.getTaskNames())
      .build();
    GruntRunConfigurationProducer.setupConfigurationFromSettings(configuration, settings);
  }

  @Override
  public boolean showTaskListingSettingsDialog(@NotNull Project project, @Nullable VirtualFile selectedBuildfile) {
    return false;
  }
}
