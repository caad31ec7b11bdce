/*
 * Builds and recognises BDD run configurations from the element a run is invoked on, for one
 * framework class chosen by the subclass. getPathByElement decides what can be run: a Gherkin
 * file, an element inside one, or a directory with a Gherkin file among its direct children, each
 * under a source root. setupConfigurationFromContext fills a configuration from that path and any
 * enclosing scenario, but only once the module's framework is found and not marked as not
 * recommended. isConfigurationFromContext applies the same path and scenario rules to decide
 * whether an existing configuration already matches the location.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.psi.PyUtil;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/**
 * BDD feature producer: rebuilds configuration from feature
 */
public abstract class PyBDDRunConfigurationProducer<T extends PyBDDRunConfiguration<?>> extends LazyRunConfigurationProducer<T> {
  /**
   * This is built from the Gherkin file type's default extension, so directory scans match the
   * same files the IDE treats as Gherkin.
   */
  private static final String GHERKIN_EXTENSION = '.' + GherkinFileType.INSTANCE.getDefaultExtension();
  @NotNull
  private final Class<? extends PyBDDFramework> myFramework;

  protected PyBDDRunConfigurationProducer(@NotNull final Class<? extends PyBDDFramework> framework) {
    myFramework = framework;
  }

  @Override
  protected boolean setupConfigurationFromContext(final T configuration, final ConfigurationContext context, final Ref<PsiElement> sourceElement) {
    final PsiElement element = sourceElement.get();
    if (element == null) {
      return false;
    }

    final String path = getPathByElement(element);

    if (path == null) {
      return false;
    }

    // Disable runner for projects without supported BDD-framework
    // installed
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return false;
    }
    final PyBDDFramework framework = new PyGherkinApi(module).findFrameworkByClass(myFramework);
    if (framework == null) {
      return false;
    }
    if (framework.isExplicitlyNotRecommended(module)) {
      return false;
    }


    // A configuration made here always runs exactly one path, which isConfigurationFromContext
    // relies on when it checks for a single entry.
    configuration.setWhatRun(path);
    final String fileName = new File(path).getName();

    final GherkinStepsHolder scenario = PsiTreeUtil.getParentOfType(element, GherkinStepsHolder.class);
    if (scenario != null) {
      configuration.setScenarios(scenario);
      // Inside a scenario the name pairs file and scenario, for example "login.feature:Valid
      // user"; otherwise it is the file or directory name alone.
      configuration.setName(String.format("%s:%s", fileName, scenario.getScenarioName()));
    }
    else {
      configuration.setName(fileName);
    }
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(final T configuration, final ConfigurationContext context) {

    final PsiElement location = context.getPsiLocation();
    if (location == null) {
      return false;
    }

    final String path = getPathByElement(location);
    final String[] run = configuration.getWhatRun();
    if (path != null && (run.length == 1) && path.equals(run[0])) {
      final GherkinStepsHolder scenario = PsiTreeUtil.getParentOfType(location, GherkinStepsHolder.class);
      // A configuration without scenarios matches only a location outside any scenario. One with
      // scenarios matches only when its first stored name equals the enclosing scenario's name.
      if (configuration.getScenariosAsString().length == 0) {
        return scenario == null;
      }
      return (scenario != null) && configuration.getScenariosAsString()[0].equals(scenario.getScenarioName());
    }
    return false;
  }

  /**
   * @return true if element has gherkin files at root
   */
  private static boolean isDirectoryWithFeatures(@NotNull final PsiDirectory directory) {

    return Arrays.stream(directory.getVirtualFile().getChildren()).
      anyMatch(virtualFile -> virtualFile.getName().endsWith(GHERKIN_EXTENSION));
  }

  /**
   * BDD runner supports file as well as folders with gherkin files at root
   *
   * @param element file or folder
   * @return path or null if element is wrong one
   */
  @Nullable
  private static String getPathByElement(@NotNull final PsiElement element) {
    // We can't launch file or folder from content root, unless content root is set to be source
    if (element instanceof PsiFileSystemItem) {
      final VirtualFile virtualFile = ((PsiFileSystemItem)element).getVirtualFile();
      if (virtualFile != null) {
        // The false argument makes the check non-strict, so a source root itself counts as lying
        // under a source root. Items without a virtual file skip this check.
        if (PyUtil.getSourceRoots(element).stream().noneMatch(sourceRoot -> VfsUtilCore.isAncestor(sourceRoot, virtualFile, false))) {
          return null;
        }
      }
    }

    VirtualFile virtualFile = null;

    // A directory counts only if a Gherkin file sits directly in it, not in a subfolder. Any other
    // element, such as a step, falls back to its containing file.
    if ((element instanceof PsiDirectory) && isDirectoryWithFeatures((PsiDirectory)element) ||
        (element instanceof GherkinFile)) {
      virtualFile = ((PsiFileSystemItem)element).getVirtualFile();
    }
    else {
      final PsiFile containingFile = element.getContainingFile();
      if (containingFile instanceof GherkinFile) {
        virtualFile = containingFile.getVirtualFile();
      }
    }

    if (virtualFile != null) {
      // A configuration created here stores this same canonical path, which lets
      // isConfigurationFromContext compare paths by plain string equality.
      return virtualFile.getCanonicalPath();
    }
    return null;
  }
}
