/*
 * Finds which installed copy of a linter's Node package to use when the user picks the "detect
 * automatically" option, and builds the settings field that offers that option. For a context
 * file, resolve walks up through enclosing package.json files. At each one it takes an installed
 * copy found in a reachable node_modules folder, or else the default node_modules path of the
 * nearest package.json that lists the package as a dependency. Tests can bypass the search by
 * storing a package on the project through a user-data key. In multi-root mode, the UI field lists
 * the autodetect ref first and disables the custom config file view while it is selected.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.javascript.nodejs.util.NodePackageRefResolver;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.linter.ui.JSLinterConfigFileView;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutodetectLinterPackage {
  /**
   * Sentinel ref for "detect automatically". Code compares it by identity (==), so it must stay a
   * single shared instance.
   */
  public static final NodePackageRef INSTANCE =
    NodePackageRef.create(JSBundle.message("js.linters.detect.automatically.caption"));

  private static final Key<NodePackage> TEST_AUTODETECT_KEY = new Key<>("TEST_AUTODETECT_KEY");

  private AutodetectLinterPackage() {
  }

  public static void setTestAutodetectedPackage(@NotNull Project project,
                                                @NotNull NodePackage nodePackage,
                                                @NotNull Disposable disposable) {
    project.putUserData(TEST_AUTODETECT_KEY, nodePackage);
    // The override lasts only as long as the given disposable, so tests cannot leak it into later
    // tests on the same project.
    Disposer.register(disposable, () -> project.putUserData(TEST_AUTODETECT_KEY, null));
  }

  @Nullable
  public static NodePackage resolve(@NotNull NodePackageRef nodePackageRef,
                                    @NotNull Project project,
                                    @NotNull VirtualFile contextFile,
                                    @NotNull String packageName) {
    NodePackage constantNodePackage = nodePackageRef.getConstantPackage();
    if (constantNodePackage != null) return constantNodePackage;
    // Only the autodetect sentinel triggers a search; any other ref without a constant package
    // resolves to null.
    if (nodePackageRef != INSTANCE) return null;
    NodePackage testPackage = project.getUserData(TEST_AUTODETECT_KEY);
    if (testPackage != null) return testPackage;
    Ref<NodePackage> resultRef = new Ref<>();
    // Visits package.json files from the context file upward; returning false from the callback
    // stops the walk, and returning true moves to the next enclosing package.json.
    PackageJsonUtil.processUpPackageJsonFiles(project, contextFile, packageJsonFile -> {
      VirtualFile nodePackageDir = findInstalledPackage(project, packageJsonFile, packageName);

      // An installed copy is used only if no package.json strictly above also declares the
      // package. Otherwise the walk keeps going, so a higher-level declaration can win over a
      // nested install.
      if (nodePackageDir != null && !hasPackageJsonWithDependencyStrictlyAbove(project, packageJsonFile, packageName)) {
        resultRef.set(new NodePackage(VfsUtilCore.virtualToIoFile(nodePackageDir).getAbsolutePath()));
        return false;
      }

      PackageJsonData packageJsonData = PackageJsonUtil.getOrCreateData(packageJsonFile);
      // Declared but not found installed: the result is the conventional path next to this
      // package.json, even if that folder does not exist yet.
      if (packageJsonData.isDependencyOfAnyType(packageName)) {
        resultRef.set(getDefaultNodeModulesLocation(packageJsonFile, packageName));
        return false;
      }
      return true;
    });
    return resultRef.get();
  }

  @NotNull
  private static NodePackage getDefaultNodeModulesLocation(VirtualFile packageJson, String name) {
    // For /repo/app/package.json and name "eslint", the result is /repo/app/node_modules/eslint.
    File parentDir = VfsUtilCore.virtualToIoFile(packageJson.getParent());
    return new NodePackage(new File(new File(parentDir, "node_modules"), name).getAbsolutePath());
  }

  private static boolean hasPackageJsonWithDependencyStrictlyAbove(@NotNull Project project,
                                                                   @NotNull VirtualFile startPackageJson,
                                                                   @NotNull String packageName) {
    // The first getParent() gives the folder holding package.json; the second gives the folder
    // above it, so this package.json itself is excluded. It is null when that folder is a
    // file-system root.
    VirtualFile startSearchDir = startPackageJson.getParent().getParent();
    if (startSearchDir == null) return false;

    Ref<Boolean> foundPackage = new Ref<>(false);
    PackageJsonUtil.processUpPackageJsonFiles(project, startSearchDir, packageJson -> {
      PackageJsonData data = packageJson == null ? null : PackageJsonUtil.getOrCreateData(packageJson);
      if (data != null && data.isDependencyOfAnyType(packageName)) {
        foundPackage.set(true);
        return false;
      }
      return true;
    });
    return foundPackage.get();
  }

  private static VirtualFile findInstalledPackage(@NotNull Project project,
                                                  @NotNull VirtualFile packageJson,
                                                  String packageName) {
    Ref<VirtualFile> nodePackageDir = new Ref<>();
    // Checks node_modules folders from this package.json upward and stops at the first match.
    // Because findFileByRelativePath is used, a scoped name containing a slash resolves to a
    // nested folder.
    NodeModuleSearchUtil.processUpNodeModulesDirs(project, packageJson, nodeModulesDir -> {
      VirtualFile packageDir = nodeModulesDir.findFileByRelativePath(packageName);
      // A folder only counts as an installed package if it is a valid directory that contains a
      // package.json.
      if (packageDir != null && packageDir.isDirectory() && packageDir.isValid()) {
        VirtualFile packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(packageDir);
        if (packageJsonFile != null) {
          nodePackageDir.set(packageDir);
          return false;
        }
      }
      return true;
    });
    return nodePackageDir.get();
  }

  @NotNull
  public static NodePackageField createNodePackageField(@NotNull List<String> packageNames,
                                                        @NotNull NodeJsInterpreterField nodeInterpreterField,
                                                        @NotNull JSLinterConfigFileView configFileView,
                                                        boolean multiRootEnabled) {
    // Only the multi-root descriptor adds the autodetect entry; otherwise the plain descriptor
    // lists just the given package names.
    final NodePackageDescriptor packageDescriptor = multiRootEnabled ? createPackageDescriptor(packageNames)
                                                                     : new NodePackageDescriptor(packageNames);
    NodePackageField packageField = new NodePackageField(nodeInterpreterField, packageDescriptor,
                                                         null, createNodePackageRefResolver());
    if (multiRootEnabled) {
      packageField.addPackageRefSelectionListener(nodePackage -> {
        boolean autodetectSelected = nodePackage == INSTANCE;
        // While autodetect is selected, the config file view is disabled and custom config is
        // turned off. For any other choice, custom config is marked used exactly when a custom
        // path is filled in.
        configFileView.setEnabled(packageField.isEnabled() && !autodetectSelected);
        if (autodetectSelected) {
          configFileView.setCustomConfigFileUsed(false);
        } else {
          configFileView.setCustomConfigFileUsed(StringUtil.isNotEmpty(configFileView.getCustomConfigFilePath()));
        }
      });
    }
    return packageField;
  }

  @NotNull
  private static NodePackageRefResolver createNodePackageRefResolver() {
    return new NodePackageRefResolver() {
      @Override
      public @Nullable NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter) {
        NodePackage nodePackage = ref.getConstantPackage();
        if (nodePackage != null) return nodePackage;
        // The sentinel gets a non-null package here, because without a context file this resolver
        // cannot run the search done by the static resolve method.
        return ref == INSTANCE? new NodePackage(""): null;
      }

      @Override
      public boolean isValidPackage(NodePackageRef ref, @Nullable NodePackage fileName) {
        // The sentinel is always accepted without checking any path; other refs need a non-null
        // package that reports itself valid.
        return ref == INSTANCE || fileName != null && fileName.isValid();
      }
    };
  }

  @NotNull
  private static NodePackageDescriptor createPackageDescriptor(List<String> packageNames) {
    return new NodePackageDescriptor(packageNames) {
      @Override
      public @NotNull NodePackageRef createPackageRef(final @NotNull String text) {
        // Text equal to the sentinel's caption maps back to the same INSTANCE object, so identity
        // checks elsewhere keep working after the field parses its text.
        if (StringUtil.equals(INSTANCE.getReferenceName(), text)) {
          return INSTANCE;
        }
        return super.createPackageRef(text);
      }

      @Override
      public @NotNull List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter,
                                                           @Nullable VirtualFile contextFileOrDirectory) {
        final List<NodePackageRef> result = new ArrayList<>();
        // The autodetect entry is put first, ahead of the refs the base descriptor finds.
        result.add(INSTANCE);
        List<NodePackageRef> superResult = super.listPackageRefs(project, interpreter, contextFileOrDirectory);
        result.addAll(superResult);
        return result;
      }
    };
  }
}
