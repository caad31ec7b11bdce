/*
 * Creates and recognises gulp run configurations from a run context such as a caret position or a
 * selected file. createRunSettingsFromContext is used both when filling a new configuration and
 * when testing an existing one for a match. It takes a configuration's current settings as a
 * template, sets the path of the gulpfile containing the context element, and sets the single task
 * enclosing that element, or "default". The configuration name is then derived from that task
 * list.
 */
package com.intellij.lang.javascript.buildTools.gulp.rc;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.lang.javascript.buildTools.gulp.GulpService;
import com.intellij.lang.javascript.buildTools.gulp.codeInsight.GulpfilePsiStructure;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GulpRunConfigurationProducer extends LazyRunConfigurationProducer<GulpRunConfiguration> {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // Uses the first factory registered for the gulp configuration type.
    return ConfigurationTypeUtil.findConfigurationType(GulpConfigurationType.class).getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(GulpRunConfiguration configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    // The configuration's existing settings serve as the template, so interpreter, options,
    // arguments and environment carry over and only the gulpfile path and tasks change.
    GulpRunSettings runSettings = createRunSettingsFromContext(configuration.getRunSettings(), context, sourceElement);
    // Returning false signals that this context does not yield a gulp configuration.
    if (runSettings == null) return false;
    setupConfigurationFromSettings(configuration, runSettings);
    return true;
  }

  public static void setupConfigurationFromSettings(@NotNull GulpRunConfiguration configuration, @NotNull GulpRunSettings runSettings) {
    configuration.setRunSettings(runSettings);
    configuration.setName(buildName(runSettings.getTasks()));
  }

  @Override
  public boolean isConfigurationFromContext(GulpRunConfiguration configuration, ConfigurationContext context) {
    // No source element is requested because matching only needs the settings.
    GulpRunSettings thisRunSettings = createRunSettingsFromContext(configuration.getRunSettings(), context, null);
    if (thisRunSettings == null) return false;
    // Whether the configuration matches is decided by GulpService, comparing the configuration
    // with settings built from the current context.
    return GulpService.getInstance().isConfigurationMatched(configuration, thisRunSettings);
  }

  @Nullable
  private static GulpRunSettings createRunSettingsFromContext(@NotNull GulpRunSettings templateRunSettings,
                                                              @NotNull ConfigurationContext context,
                                                              @Nullable Ref<PsiElement> sourceElement) {
    PsiElement element = getElement(context);
    // No element at the context location, or an invalid one, means no configuration.
    if (element == null || !element.isValid()) return null;

    JSFile psiGulpfile = getGulpfile(element);
    if (psiGulpfile == null) return null;

    VirtualFile virtualGulpfile = psiGulpfile.getVirtualFile();
    if (virtualGulpfile == null) return null;

    // The pair holds the enclosing task's name and the call expression that defines it; it is null
    // outside any task.
    Pair<String, JSCallExpression> taskPair = GulpfilePsiStructure.findEnclosingTask(element, psiGulpfile);

    GulpRunSettings.Builder builder = new GulpRunSettings.Builder(templateRunSettings);
    builder.setGulpfilePath(FileUtil.toSystemDependentName(virtualGulpfile.getPath()));

    PsiElement leastEnclosingElement;
    // Inside a task, the run covers just that task and the task's call is the source element.
    // Elsewhere in the file, the run covers "default" and the whole file is the source element.
    if (taskPair != null) {
      builder.setTasks(Collections.singletonList(taskPair.getFirst()));
      leastEnclosingElement = taskPair.getSecond();
    }
    else {
      builder.setTasks(Collections.singletonList("default"));
      leastEnclosingElement = psiGulpfile;
    }
    // The narrowest enclosing element is reported back so the framework can link the configuration
    // to it.
    if (sourceElement != null) sourceElement.set(leastEnclosingElement);
    return builder.build();
  }

  @Nullable
  private static PsiElement getElement(@NotNull ConfigurationContext context) {
    Location location = context.getLocation();
    return location != null ? location.getPsiElement() : null;
  }

  @Nullable
  private static JSFile getGulpfile(@NotNull PsiElement element) {
    // The element may be the file itself, e.g. one selected in a file tree, or something inside a
    // file; anything not in a JSFile yields null.
    JSFile gulpfile = element instanceof PsiFile
                         ? ObjectUtils.tryCast(element, JSFile.class)
                         : ObjectUtils.tryCast(element.getContainingFile(), JSFile.class);
    VirtualFile virtualFile = gulpfile == null ? null : gulpfile.getVirtualFile();
    // The file must exist on disk as a VirtualFile and be recognised by GulpService as a build
    // file.
    return virtualFile != null && GulpService.getInstance().isBuildfile(virtualFile) ? gulpfile : null;
  }

  private static String buildName(@NotNull List<String> tasks) {
    // An empty list is named "default"; otherwise names are comma-joined, e.g. ["build", "watch"]
    // gives "build, watch".
    return tasks.isEmpty() ? "default" : StringUtil.join(tasks, ", ");
  }
}
