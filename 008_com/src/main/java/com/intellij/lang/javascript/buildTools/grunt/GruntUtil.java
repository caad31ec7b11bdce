package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntNonSharedSettings;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GruntUtil {
  /** The package whose bin/grunt runs Grunt: grunt-cli, or the grunt package (it brings grunt-cli). */
  public static final NodePackageDescriptor GRUNT = new NodePackageDescriptor("grunt-cli", "grunt");

  /**
   * Key in the project's properties under which the chosen grunt-cli package path is kept, stored
   * system-independent.
   */
  private static final String GRUNT_CLI_PACKAGE_PATH = "javascript.grunt.cli.package.path";

  private GruntUtil() {
  }

  /**
   * The grunt-cli package a Gruntfile runs with: the one chosen for the project, else grunt-cli or grunt installed in the
   * node_modules folders above the Gruntfile, else one the project depends on.
   */
  @NotNull
  public static GruntNonSharedSettings getGruntPackage(@NotNull Project project, @Nullable NodeJsInterpreter interpreter, @Nullable VirtualFile gruntfile) {
    String stored = PropertiesComponent.getInstance(project).getValue(GRUNT_CLI_PACKAGE_PATH);
    // A blank stored value counts as no choice. setGruntPackage stores null for a null or empty
    // package, so only a real path is kept here.
    if (!StringUtil.isEmptyOrSpaces(stored)) {
      return new GruntNonSharedSettings(new NodePackage(stored));
    }
    // The search starts at the Gruntfile's folder, not at the file itself; without a Gruntfile,
    // only the project's dependencies are tried.
    NodePackage installed = gruntfile != null ? findInstalledPackage(gruntfile.getParent()) : null;
    if (installed != null) {
      return new GruntNonSharedSettings(installed);
    }
    return new GruntNonSharedSettings(GRUNT.findFirstDirectDependencyPackage(project, interpreter, gruntfile));
  }

  public static void setGruntPackage(@NotNull Project project, @Nullable NodePackage gruntCliPackage) {
    // Passing null or an empty-path package clears the key, so getGruntPackage falls back to
    // searching again.
    PropertiesComponent.getInstance(project).setValue(GRUNT_CLI_PACKAGE_PATH, gruntCliPackage != null && !gruntCliPackage.isEmptyPath()
                                                                              ? gruntCliPackage.getSystemIndependentPath() : null);
  }

  /** The grunt package (the library the task lister loads) installed in a node_modules folder from the folder upward. */
  @Nullable
  public static NodePackage findGruntLibraryPackage(@Nullable VirtualFile dir) {
    return findInstalled(dir, "grunt");
  }

  @Nullable
  private static NodePackage findInstalledPackage(@Nullable VirtualFile dir) {
    // Each name is searched through every folder upward before the next name is tried, so an
    // earlier name wins even when a later one sits nearer.
    for (String name : GRUNT.getPackageNames()) {
      NodePackage pkg = findInstalled(dir, name);
      if (pkg != null) return pkg;
    }
    return null;
  }

  @Nullable
  static NodePackage findInstalled(@Nullable VirtualFile dir, @NotNull String packageName) {
    // Walks from dir up to the file-system root, and the nearest node_modules that holds the
    // package wins.
    for (VirtualFile d = dir; d != null; d = d.getParent()) {
      VirtualFile nodeModules = NodeModuleUtil.findChildNodeModulesDir(d);
      VirtualFile packageDir = nodeModules != null ? nodeModules.findFileByRelativePath(packageName) : null;
      // A folder without package.json is not taken as an installed package, and the search goes on
      // upward.
      if (packageDir != null && packageDir.isDirectory() && packageDir.findChild("package.json") != null) {
        return new NodePackage(packageDir.getPath());
      }
    }
    return null;
  }
}
