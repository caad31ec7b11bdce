/*
 * Defines an editor action that compiles the TypeScript file selected in the editor. The file list
 * comes from the editor's selected files each time it is needed. update reads that list to show
 * the action, with the file's path as its text, only when exactly one file is selected and its
 * file type is a TypeScript one. compileWithoutConfig reads the same list to build the compile
 * task, and the action never runs in config-only mode.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompileCurrentFileAction extends TypeScriptCompileAction {

  /**
   * Project fixed at construction; update uses it instead of the event's project, so the action
   * only ever reflects this project's editors.
   */
  private final Project myProject;

  public TypeScriptCompileCurrentFileAction(Project project) {
    super(JSBundle.message("typescript.compiler.action.compile.current"), null, null);
    myProject = project;
  }

  @Override
  protected VirtualFile[] getFiles(Project project, DataContext dataContext) {
    return FileEditorManager.getInstance(project).getSelectedFiles();
  }

  @Override
  protected void logErrors(@NotNull JSLanguageServiceToolWindowManager manager,
                           @NotNull Collection<? extends JSAnnotationError> infos) {
    // The errors are copied into a new list and wrapped as immutable, so later changes to the
    // caller's collection do not alter what the tool window logged.
    manager.logCurrentErrors(ContainerUtil.immutableList(ContainerUtil.newArrayList(infos)), true);
  }

  public void update(@NotNull AnActionEvent e) {
    // Returning early leaves the presentation exactly as it was, so while indexing runs the action
    // keeps its last shown state.
    if (myProject.isDisposed() || DumbService.isDumb(myProject)) {
      return;
    }
    VirtualFile[] files = getFiles(myProject, e.getDataContext());
    // With two editor tabs selected in a split, length is 2 and the action is hidden even if both
    // files are TypeScript.
    boolean present = files.length == 1 && TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(files[0].getFileType());
    if (present) {
      e.getPresentation().setText(files[0].getPath());
      e.getPresentation().setEnabledAndVisible(true);
    }
    else {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }

  @Nullable
  @Override
  protected VirtualFile getConfigFile(@Nullable DataContext context) {
    return getTypeScriptConfigVirtualFile(context);
  }

  @NotNull
  @Override
  protected Consumer<ProgressIndicator> compileWithoutConfig(@NotNull Project project, @Nullable DataContext dataContext) {
    VirtualFile[] files = getFiles(project, dataContext);
    // The files are read now, when the task is built, so switching tabs before the indicator runs
    // does not change what gets compiled.
    return indicator -> runCompile(project, indicator, files);
  }

  @Override
  protected boolean canUseOnlyConfigs(@NotNull Project project, TypeScriptCompilerSettings settings) {
    return false;
  }
}
