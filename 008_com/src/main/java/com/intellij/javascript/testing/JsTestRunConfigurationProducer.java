package com.intellij.javascript.testing;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.actions.CompatibleRunConfigurationProducer;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.VolatileNotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base producer for JS test configurations that are offered only inside npm projects declaring one
 * of the given test runner packages.
 */
public abstract class JsTestRunConfigurationProducer<T extends RunConfiguration> extends CompatibleRunConfigurationProducer<T> {

  /**
   * Union of the runner package names of every registered producer of this type, computed once on
   * first use and kept afterwards.
   */
  private static final VolatileNotNullLazyValue<List<String>> TEST_RUNNER_PACKAGES = VolatileNotNullLazyValue.createValue(() -> {
    List<String> testRunnerPackages = ContainerUtil.newArrayList();
    for (RunConfigurationProducer testRunProducer : EP_NAME.getExtensionList()) {
      if (testRunProducer instanceof JsTestRunConfigurationProducer) {
        testRunnerPackages.addAll(((JsTestRunConfigurationProducer)testRunProducer).myTestRunnerPackageNames);
      }
    }
    return testRunnerPackages;
  });

  /**
   * Cache key for the per-file result of the static check, named after this class.
   */
  private static final Key<CachedValue<Boolean>> KEY = Key.create(JsTestRunConfigurationProducer.class.getSimpleName());

  private final List<String> myTestRunnerPackageNames;
  private final List<String> myStopPackageNames;


  /**
   * @param testRunnerPackageNames collection of test packages to check for availability
   */
  protected JsTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames) {
    // No stop packages, so the search can walk all the way up the package.json chain.
    this(testRunnerPackageNames, ImmutableList.of());
  }

  /**
   * @param configurationType      configuration type to identify other producers
   * @param testRunnerPackageNames collection of test packages to check for availability
   */
  @Deprecated
  protected JsTestRunConfigurationProducer(@NotNull ConfigurationType configurationType,
                                           @NotNull List<String> testRunnerPackageNames) {
    super(configurationType);
    myTestRunnerPackageNames = testRunnerPackageNames;
    myStopPackageNames = ImmutableList.of();
  }

  /**
   * @param configurationType      configuration type to identify other producers
   * @param testRunnerPackageNames collection of test packages to check for availability
   * @param stopPackageNames       collection of packages to check whether we reached main package.json
   */
  @Deprecated
  protected JsTestRunConfigurationProducer(@NotNull ConfigurationType configurationType,
                                           @NotNull List<String> testRunnerPackageNames,
                                           @NotNull List<String> stopPackageNames) {
    super(configurationType);
    myTestRunnerPackageNames = testRunnerPackageNames;
    myStopPackageNames = stopPackageNames;
  }

  /**
   * @param testRunnerPackageNames collection of test packages to check for availability
   * @param stopPackageNames       collection of packages to check whether we reached main package.json
   */
  protected JsTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames,
                                           @NotNull List<String> stopPackageNames) {
    super();
    // Copied, so later changes to the caller's lists do not affect this producer.
    myTestRunnerPackageNames = ImmutableList.copyOf(testRunnerPackageNames);
    myStopPackageNames = ImmutableList.copyOf(stopPackageNames);
  }

  /**
   * Checks if element belongs to an npm project with test runner dependency
   *
   * @param element element to check for test runner package availability
   * @return true if package is found; false otherwise
   */
  public boolean isTestRunnerPackageAvailableFor(@NotNull PsiElement element) {
    return isTestRunnerPackageAvailableFor(element.getProject(), PsiUtilCore.getVirtualFile(element));
  }

  /**
   * Checks if element belongs to an npm project with test runner dependency
   *
   * @param project     IDEA project
   * @param fileOrDir A {@link VirtualFile} point to either file or folder to check its npm project with test runner dependency
   * @return true if package is found; false otherwise
   */
  public boolean isTestRunnerPackageAvailableFor(@NotNull Project project, @Nullable VirtualFile fileOrDir) {
    return hasAnyPackageDeclaredAsDependency(project, fileOrDir, myTestRunnerPackageNames, myStopPackageNames);
  }

  private static boolean hasAnyPackageDeclaredAsDependency(@NotNull Project project,
                                                           @Nullable VirtualFile fileOrDir,
                                                           @NotNull List<String> packages,
                                                           @NotNull List<String> stopPackages) {
    // Stays false when fileOrDir is null or no visited package.json declares a runner.
    Ref<Boolean> foundRef = Ref.create(false);
    if (fileOrDir != null) {
      PackageJsonUtil.processUpPackageJsonFiles(project, fileOrDir, packageJson -> {
        PackageJsonData packageJsonData = PackageJsonData.getOrCreate(packageJson);
        // Stop packages are checked first, so a package.json declaring one is never checked for
        // runners; returning false ends the upward walk there.
        for (String stopPackage : stopPackages) {
          if (packageJsonData.isDependencyOfAnyType(stopPackage)) {
            return false; //main package.json is reached
          }
        }
        // One matching runner package is enough; the rest are not checked.
        for (String _package : packages) {
          if (packageJsonData.isDependencyOfAnyType(_package)) {
            foundRef.set(true);
            break;
          }
        }
        // Returning false ends the upward walk as soon as a runner is found.
        return !foundRef.get(); //stop when any of allowed tools is found
      });
    }
    return foundRef.get();
  }

  public static boolean isTestRunnerPackageAvailableFor(@NotNull PsiFile psiFile) {
    // Cached per file and recomputed after any virtual file system change; uses the runner names
    // of all producers and no stop packages.
    return CachedValuesManager.getCachedValue(psiFile, KEY, () -> {
      boolean found = hasAnyPackageDeclaredAsDependency(psiFile.getProject(),
                                                        PsiUtilCore.getVirtualFile(psiFile),
                                                        TEST_RUNNER_PACKAGES.getValue(),
                                                        Collections.emptyList());
      return CachedValueProvider.Result.create(found, VirtualFileManager.getInstance());
    });
  }

  /**
   * Returns folder containing 'package.json' file in file hierarchy up from context or current working project folder
   * @param project IDEA project
   * @param contextFilePath file path to start up search
   * @return folder containing package.json or project base folder
   */
  public static @Nullable VirtualFile guessWorkingDirectory(@NotNull Project project, @NotNull String contextFilePath) {
    String dirPath = PathUtil.getParentPath(contextFilePath);
    // A path with no parent part yields an empty parent, which falls back to the project base
    // directory (that may itself be null).
    if (StringUtil.isEmptyOrSpaces(dirPath)) {
      return project.getBaseDir();
    }
    VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(dirPath);
    if (dir == null) {
      return project.getBaseDir();
    }
    Ref<VirtualFile> ref = Ref.create();
    // The first package.json reported is kept, and returning false stops the walk after it.
    PackageJsonUtil.processUpPackageJsonFiles(project, dir, packageJson -> {
      ref.set(packageJson);
      return false;
    });
    VirtualFile packageJson = ref.get();
    VirtualFile result = packageJson != null ? packageJson.getParent() : null;
    // Without any package.json this returns the context file's own directory, not the project base
    // directory.
    return ObjectUtils.notNull(result, dir);
  }
}
