package com.intellij.lang.typescript.compiler.action;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles TypeScript with the project's services, in the background: the project of the config the action names, else (where the
 * action may compile without a config) what it compiles without one. The errors found go to the TypeScript tool window.
 */
public abstract class TypeScriptCompileAction extends AnAction {
  protected TypeScriptCompileAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /** The files the action compiles. */
  protected abstract VirtualFile[] getFiles(Project project, DataContext dataContext);

  /** The config whose project the action compiles, or null. */
  @Nullable
  protected abstract VirtualFile getConfigFile(@Nullable DataContext context);

  /** What the action does where it has no config to compile. */
  @NotNull
  protected abstract Consumer<ProgressIndicator> compileWithoutConfig(@NotNull Project project, @Nullable DataContext dataContext);

  /** Whether the action compiles configs only (it does nothing without one). */
  protected abstract boolean canUseOnlyConfigs(@NotNull Project project, TypeScriptCompilerSettings settings);

  /** Shows the errors found in the tool window. */
  protected void logErrors(@NotNull JSLanguageServiceToolWindowManager manager, @NotNull Collection<? extends JSAnnotationError> infos) {
    // A copy is logged, so later changes to the caller's collection don't reach the tool window.
    manager.logCurrentErrors(new ArrayList<>(infos), true);
  }

  /** The config the context names (the file chosen, where it is a tsconfig file), or null. */
  @Nullable
  protected static VirtualFile getTypeScriptConfigVirtualFile(@Nullable DataContext context) {
    // A null context or no chosen file gives null.
    VirtualFile file = context == null ? null : CommonDataKeys.VIRTUAL_FILE.getData(context);
    return file != null && TypeScriptCompilerConfigUtil.isConfig(file.getFileType()) ? file : null;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null || project.isDisposed()) return;
    DataContext dataContext = e.getDataContext();
    // A config takes precedence. Without one, the action compiles only where it may do so without
    // a config; otherwise no task starts.
    VirtualFile config = getConfigFile(dataContext);
    Consumer<ProgressIndicator> compile;
    if (config != null) {
      // The config is resolved here on the action's thread; the compile itself runs later in the
      // background.
      compile = indicator -> runCompileConfig(project, config);
    }
    else if (!canUseOnlyConfigs(project, TypeScriptCompilerSettings.getSettings(project))) {
      compile = compileWithoutConfig(project, dataContext);
    }
    else {
      return;
    }
    // The compile runs as a background task with a progress indicator, so the action returns at
    // once.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, "Compiling TypeScript") {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        compile.consume(indicator);
      }
    });
  }

  /** Compiles each of the files with the service of the file and shows the errors found. */
  protected void runCompile(@NotNull Project project, @NotNull ProgressIndicator indicator, VirtualFile @NotNull [] files) {
    List<JSAnnotationError> errors = new ArrayList<>();
    for (VirtualFile file : files) {
      // Cancelling stops before the next file and shows nothing, not even the errors already
      // gathered.
      if (indicator.isCanceled()) return;
      TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(project, file);
      // Files without a service are skipped rather than failing the whole compile.
      if (service == null) continue;
      // The request is made under a read action, but the wait happens outside it, so the read lock
      // is not held while the service works.
      errors.addAll(await(ReadAction.compute(() -> service.compileFileAndGetErrors(file))));
    }
    showErrors(project, errors);
  }

  private void runCompileConfig(@NotNull Project project, @NotNull VirtualFile configFile) {
    TypeScriptConfig config = ReadAction.compute(() -> TypeScriptConfigService.Provider.parseConfigFile(project, configFile));
    TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(project, configFile, false);
    // With no parsed config or no service, nothing is compiled and the tool window is left as it
    // was.
    if (config == null || service == null) return;
    showErrors(project, await(ReadAction.compute(() -> service.compileConfigProjectAndGetErrors(config))));
  }

  @NotNull
  private static List<JSAnnotationError> await(@Nullable Future<JSLanguageServiceResultContainer> future) {
    // Waits at most the service timeout. A null future or no result gives an empty list, never
    // null.
    JSLanguageServiceResultContainer result = JSLanguageServiceUtil.awaitFuture(future, JSLanguageServiceUtil.getTimeout());
    return result == null ? new ArrayList<>() : result.results;
  }

  private void showErrors(@NotNull Project project, @NotNull List<JSAnnotationError> errors) {
    JSLanguageServiceToolWindowManager manager = TypeScriptToolWindowProvider.getToolWindow(project);
    // A disposed project has no tool window, so its errors are dropped.
    if (manager != null) logErrors(manager, errors);
  }
}
