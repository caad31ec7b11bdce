/*
 * Specializes the task provider for npm scripts and switches between npm and yarn presentation.
 * The switch depends on whether the project's configured package reference is yarn-like. Command
 * text is the package manager's presentable run-script text followed by the task names, and the
 * same yarn flag drives the prefix, icon and help item. Script structures are fetched through
 * NpmScriptsService on each call instead of read from the cache, and a build file whose fetch
 * fails is left out.
 */
package com.intellij.lang.javascript.buildTools.runAnywhere;

import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskRunAction;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmRunAnythingProvider extends JsbtRunAnythingProvider {
  @Override
  @NotNull
  public String getCommand(@NotNull JsbtTaskRunAction value) {
    Project project = value.getProject();
    if (project == null) {
      // Without a project no package reference can be read, so a fixed text is returned instead of
      // a real command.
      return "Unavailable";
    }
    NodePackageRef ref = NpmManager.getInstance(project).getPackageRef();
    // Task names are joined with single spaces after the run-script text; for the one-task sets
    // the base class builds, the result ends with a space and that task's name.
    return NpmManager.getNpmCommandPresentableText(ref, NpmCommand.RUN_SCRIPT)
           + " "
           + StringUtil.join(value.getTaskSet().getTaskNames(), " ");
  }

  @NotNull
  @Override
  protected JsbtService getService() {
    return NpmScriptsService.getInstance();
  }

  @Nullable
  @Override
  public Icon getIcon(@NotNull JsbtTaskRunAction value) {
    Project project = value.getProject();
    if (project == null) {
      // Falls back to the inherited icon lookup when the action carries no project.
      return super.getIcon(value);
    }
    return getIcon(isYarn(project));
  }

  @Nullable
  @Override
  protected JsbtFileStructure getBuildfileStructure(@NotNull Project project, @NotNull VirtualFile buildfile) {
    try {
      // A fetch replaces the base class's cache read, so scripts appear even when nothing is
      // cached yet.
      return NpmScriptsService.getInstance().fetchBuildfileStructure(project, buildfile);
    }
    catch (JsbtTaskFetchException e) {
      // A failed fetch becomes null, which the base class treats as a build file to skip.
      return null;
    }
  }

  @Nullable
  @Override
  public String getCompletionGroupTitle() {
    return "npm scripts";
  }

  @Nullable
  @Override
  public RunAnythingHelpItem getHelpItem(@NotNull DataContext dataContext) {
    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    if (project == null) {
      return null;
    }
    boolean yarn = isYarn(project);
    // One yarn lookup feeds the placeholder, prefix and icon, so the help entry stays consistent
    // with itself.
    return new RunAnythingHelpItem(getHelpCommandPlaceholder(yarn), getCommandPrefix(yarn), getHelpDescription(), getIcon(yarn));
  }

  @Nullable
  public Icon getHelpIcon() {
    // Takes no project, so it always shows the npm icon, even in yarn projects.
    return getIcon(false);
  }

  @NotNull
  @Override
  protected String getCommandPrefix(@NotNull Project project) {
    return getCommandPrefix(isYarn(project));
  }

  @NotNull
  private static String getCommandPrefix(boolean yarn) {
    // Also serves as the prefix that typed text must start with in getValues.
    return NpmManager.getNpmPackagePresentableName(yarn);
  }

  private static boolean isYarn(@NotNull Project project) {
    return NpmUtil.isYarnAlikePackageRef(NpmManager.getInstance(project).getPackageRef());
  }

  @Nullable
  public String getHelpCommandPlaceholder() {
    // Like getHelpIcon, this project-free variant always uses the npm form.
    return getHelpCommandPlaceholder(false);
  }

  @NotNull
  private static String getHelpCommandPlaceholder(boolean yarn) {
    // The prefix is followed by " run <script name...>", the same run subcommand shape that
    // getCommand produces.
    return getCommandPrefix(yarn) + " run <script name...>";
  }

  @NotNull
  public String getHelpCommand() {
    // Returns "npm" whatever the project's package manager is.
    return "npm";
  }

  private static Icon getIcon(boolean yarn) {
    return yarn ? JavaScriptLanguageIcons.Nodejs.Yarn : JavaScriptLanguageIcons.BuildTools.Npm.Npm_16;
  }
}
