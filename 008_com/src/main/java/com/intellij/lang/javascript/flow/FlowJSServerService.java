package com.intellij.lang.javascript.flow;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Flow server of a project, and what the settings ask of Flow: whether an executable runs, where Flow may be found.
 * The server runs for one Flow project (the folder of its .flowconfig) and takes the JavaScript files under it; it highlights
 * those that say "@flow", and answers definitions, types and completions.
 */
public abstract class FlowJSServerService extends JSLanguageServiceBase implements JSLanguageService {
  /**
   * "flow version" gets 30 seconds; definition, type and completion requests get 5 seconds each.
   */
  private static final int VERSION_TIMEOUT_MILLIS = 30000;
  protected static final long DEFINITION_TIMEOUT_MILLIS = 5000;
  protected static final long TYPEOF_TIMEOUT_MILLIS = 5000;
  protected static final long COMPLETION_TIMEOUT_MILLIS = 5000;

  /**
   * The Flow project served; the manager matches servers by its folder.
   */
  @NotNull protected final FlowJSConfig myConfig;

  protected FlowJSServerService(@NotNull FlowJSConfig config, @NotNull Project project, @NotNull String consoleId) {
    super(project, consoleId);
    myConfig = config;
  }

  /** Why the executable cannot serve ("flow version" fails), or null when it can. */
  @Nullable
  public static String isFlowServerAvailable(@NotNull FlowJSSettings.FlowJSExecutable executable, @NotNull Project project) {
    GeneralCommandLine commandLine = executable.createCommandLine(project);
    commandLine.addParameter("version");
    String basePath = project.getBasePath();
    // Runs from the project's base path when it has one, else the default working directory.
    if (basePath != null) commandLine.setWorkDirectory(basePath);
    try {
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess(VERSION_TIMEOUT_MILLIS);
      // A timeout or a non-zero exit makes the message; only exit code 0 counts as available,
      // whatever it prints.
      if (output.isTimeout()) return "'" + commandLine.getCommandLineString() + "' did not answer";
      if (output.getExitCode() != 0) {
        String error = StringUtil.trim(output.getStderr());
        // stderr if it has text, else the command and its exit code.
        return StringUtil.isEmpty(error) ? "'" + commandLine.getCommandLineString() + "' exited with " + output.getExitCode() : error;
      }
      return null;
    }
    catch (ExecutionException e) {
      // A process that cannot start gives its message instead of throwing.
      return e.getMessage();
    }
  }

  /** The Flow executables found: the flow-bin packages of the project's node_modules, then "flow" on the PATH. */
  @NotNull
  public static List<FlowJSSettings.FlowJSExecutable> calcPossibleFlowExecutableFiles(@NotNull Project project) {
    List<FlowJSSettings.FlowJSExecutable> result = new ArrayList<>();
    VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
    // Only flow-bin directly in the guessed project folder's node_modules counts; the package
    // folder itself becomes the executable path.
    VirtualFile flowBin = baseDir == null ? null : baseDir.findFileByRelativePath("node_modules/flow-bin");
    if (flowBin != null && flowBin.isDirectory()) result.add(new FlowJSSettings.FlowJSExecutable(flowBin.getPath()));
    String path = System.getenv("PATH");
    if (path != null) {
      // Only the first PATH entry holding an executable "flow" is taken, after flow-bin.
      for (String dir : path.split(File.pathSeparator)) {
        File flow = new File(dir, "flow");
        if (flow.canExecute()) {
          result.add(new FlowJSSettings.FlowJSExecutable(flow.getPath()));
          break;
        }
      }
    }
    return result;
  }

  /** Where the element at its offset is declared (null for none or several). */
  @Nullable
  public abstract PsiElement getDefinitionOfElement(@NotNull Document document, @NotNull PsiElement element);

  /** The module the element (a module reference) names. */
  @Nullable
  public abstract PsiElement findModuleOfElement(@NotNull Document document, @NotNull PsiElement element);

  /** The type Flow gives the element, as Flow writes it. */
  @Nullable
  public abstract String getTypeOfElement(@NotNull JSElement element);

  public abstract void beforeCompletion(@NotNull CompletionInitializationContext context);

  /** The completions Flow offers at the parameters' offset: each name with its detail. */
  @NotNull
  public abstract Map<String, String> getCompletionOfElement(@NotNull PsiFile originalFile,
                                                             @NotNull Document document,
                                                             @NotNull CompletionParameters parameters,
                                                             @NotNull String text);

  /** The errors of every file Flow reported on. */
  @NotNull
  public abstract List<JSAnnotationError> getAllErrors();

  /** The parts of the file Flow does not cover with types. */
  @NotNull
  public abstract List<JSAnnotationError> getCoverageOfFile(@NotNull PsiFile originalFile);

  /** The element at a zero-based line and column of the file (as Flow gives positions), or null. */
  @Nullable
  protected PsiElement getElementByPosition(@NotNull VirtualFile file, int line, int column) {
    // PSI and documents need a read action; this takes one so callers need not.
    return ReadAction.compute(() -> {
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      Document document = psiFile == null ? null : PsiDocumentManager.getInstance(myProject).getDocument(psiFile);
      // A line past the last gives null.
      if (document == null || line >= document.getLineCount()) return null;
      return psiFile.findElementAt(document.getLineStartOffset(line) + column);
    });
  }

  /** The JavaScript files of the Flow project. */
  @NotNull
  @Override
  public Condition<VirtualFile> getAcceptableFilesFilter() {
    // Any depth below the config folder (strict ancestor check).
    return file -> DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType()) &&
                   VfsUtilCore.isAncestor(myConfig.getConfigDirectory(), file, true);
  }

  /** The project's JavaScript files that say "@flow". */
  @Override
  public boolean canHighlight(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    // Besides the "@flow" flag, the file needs a virtual file and must pass this server's filter.
    return file instanceof JSFile && ((JSFile)file).hasFlowFlag() && virtualFile != null && isAcceptable(virtualFile);
  }

  /** Flow's errors come without fixes. */
  @NotNull
  @Override
  public Collection<? extends IntentionAction> getServiceFixes(@NotNull PsiFile file, @Nullable PsiElement element, @NotNull JSAnnotationError result) {
    return Collections.emptyList();
  }
}
