package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GulpUtil {
  /** The package whose bin/gulp.js runs gulp: gulp itself (it brings gulp-cli), or gulp-cli. */
  public static final NodePackageDescriptor GULP = new NodePackageDescriptor("gulp", "gulp-cli");

  /**
   * Project setting holding the gulp package path the user chose; setGulpPackage stores null to
   * remove it, and any stored value wins over the search below.
   */
  private static final String GULP_PACKAGE_PATH = "javascript.gulp.package.path";

  private GulpUtil() {
  }

  /**
   * The gulp package a gulpfile runs with: the one chosen for the project, else gulp (or gulp-cli) installed in the
   * node_modules folders above the gulpfile, else one the project depends on.
   */
  @NotNull
  public static NodePackage getGulpPackage(@NotNull Project project, @Nullable NodeJsInterpreter interpreter, @Nullable VirtualFile gulpfile) {
    String stored = PropertiesComponent.getInstance(project).getValue(GULP_PACKAGE_PATH);
    // A blank or spaces-only value counts as no choice, so the search runs.
    if (!StringUtil.isEmptyOrSpaces(stored)) {
      return new NodePackage(stored);
    }
    // Walks from the gulpfile's folder up to the file-system root, so the nearest node_modules
    // wins. With no gulpfile the walk is skipped and only project dependencies are tried.
    for (VirtualFile dir = gulpfile != null ? gulpfile.getParent() : null; dir != null; dir = dir.getParent()) {
      VirtualFile nodeModules = NodeModuleUtil.findChildNodeModulesDir(dir);
      // Within one node_modules the names are tried in the order GULP gives them.
      for (String name : GULP.getPackageNames()) {
        VirtualFile packageDir = nodeModules != null ? nodeModules.findChild(name) : null;
        // A folder without a package.json is not taken as an installed package.
        if (packageDir != null && packageDir.isDirectory() && packageDir.findChild("package.json") != null) {
          return new NodePackage(packageDir.getPath());
        }
      }
    }
    return GULP.findFirstDirectDependencyPackage(project, interpreter, gulpfile);
  }

  /**
   * A null package or an empty path removes the stored choice, so the next lookup searches again.
   */
  public static void setGulpPackage(@NotNull Project project, @Nullable NodePackage gulpPackage) {
    PropertiesComponent.getInstance(project).setValue(GULP_PACKAGE_PATH, gulpPackage != null && !gulpPackage.isEmptyPath()
                                                                         ? gulpPackage.getSystemIndependentPath() : null);
  }
}
