/*
 * Supplies Run Anything entries for build-tool tasks. getValues first needs a project in the data
 * context and typed text that starts with the subclass's command prefix. It then collects the
 * structure of each build file the service's file manager lists and turns every task name into its
 * own run action. findMatchingValue reuses that list and compares each action's command text from
 * getCommand with the pattern. Subclasses provide the service, the prefix, the command text and
 * the group title, and may replace how a build file's structure is looked up; by default the
 * cached structure is used.
 */
package com.intellij.lang.javascript.buildTools.runAnywhere;

import com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskRunAction;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsbtRunAnythingProvider extends RunAnythingAnActionProvider<JsbtTaskRunAction> {

  @Nullable
  @Override
  public JsbtTaskRunAction findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern) {
    // Picks the first action whose command text equals the typed pattern; returns null when
    // nothing matches.
    return getValues(dataContext, pattern).stream()
      .filter(action -> getCommand(action).equals(pattern))
      .findFirst()
      .orElse(null);
  }

  @NotNull
  @Override
  public Collection<JsbtTaskRunAction> getValues(@NotNull DataContext dataContext, @NotNull String pattern) {
    Project project = getProject(dataContext);
    if (project == null) {
      return Collections.emptyList();
    }
    // This is a plain prefix test on the raw pattern, and the task list is not narrowed by the
    // rest of the text, so every task of every build file is returned once the prefix matches.
    if (!pattern.startsWith(getCommandPrefix(project))) {
      return Collections.emptyList();
    }
    // Actions come out grouped by build file in the file manager's order, then in each structure's
    // task-name order.
    List<JsbtFileStructure> structures = getFileStructures(project);
    List<JsbtTaskRunAction> result = new ArrayList<>();
    for (JsbtFileStructure structure : structures) {
      for (String taskName : structure.getTaskNames()) {
        result.add(createAction(project, structure, taskName));
      }
    }
    return result;
  }

  @Override
  @NotNull
  public abstract String getCommand(@NotNull JsbtTaskRunAction value);

  @Nullable
  public abstract String getCompletionGroupTitle();

  @NotNull
  protected abstract JsbtService getService();

  @Nullable
  protected JsbtFileStructure getBuildfileStructure(@NotNull Project project, @NotNull VirtualFile buildfile) {
    // The cache may hold no structure for a file, and that null is handled by getFileStructures.
    return getService().getFileManager(project).getCachedStructure(buildfile);
  }

  @NotNull
  private JsbtTaskRunAction createAction(@NotNull Project project,
                                         @NotNull JsbtFileStructure structure,
                                         @NotNull String taskName) {
    // Each action wraps a task set holding exactly one task name, so the command text built for it
    // names a single task.
    JsbtTaskSet task = new JsbtTaskSet(structure, Collections.singletonList(taskName));
    JsbtTaskRunAction result = new JsbtTaskRunAction(project, getService(), task);
    // The icon is set after the action exists because getIcon receives the action itself, and
    // subclasses may choose the icon from its project.
    result.setIcon(getIcon(result));
    return result;
  }

  @NotNull
  private List<JsbtFileStructure> getFileStructures(@NotNull Project project) {
    JsbtFileManager fileManager = getService().getFileManager(project);
    List<JsbtFileStructure> result = new ArrayList<>();
    for (VirtualFile buildfile : fileManager.getBuildfiles()) {
      JsbtFileStructure structure = getBuildfileStructure(project, buildfile);
      // build files whose structure is unavailable are skipped
      if (structure != null) {
        result.add(structure);
      }
    }
    return result;
  }

  @Nullable
  private static Project getProject(@NotNull DataContext dataContext) {
    return CommonDataKeys.PROJECT.getData(dataContext);
  }

  /**
   * Compared with the start of the typed pattern in getValues, so it must be the exact leading
   * text a user types.
   */
  @NotNull
  protected abstract String getCommandPrefix(@NotNull Project project);
}
