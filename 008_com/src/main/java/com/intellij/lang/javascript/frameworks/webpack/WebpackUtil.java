package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.javascript.nodejs.packageJson.InstalledPackageVersion;
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;

/**
 * The webpack of a project: which generation of its config format the installed webpack reads.
 */
public final class WebpackUtil {
  /** Webpack 1 (no config schema), webpack 2 and 3 (the same schema), webpack 4 and later. */
  public enum WebpackVersion { LIKE1, LIKE2, LIKE4 }

  private WebpackUtil() {
  }

  /** The version of the webpack installed in the project's node_modules; the latest when none is installed or it names no version. */
  @NotNull
  public static WebpackVersion getWebpackVersion(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    // No base folder means nothing to search, treated as no webpack installed.
    InstalledPackageVersion installed = baseDir == null ? null : new NodeInstalledPackageFinder(project, baseDir).findInstalledPackage("webpack");
    SemVer version = installed != null ? installed.getVersion() : null;
    // An unknown version counts as the newest, so a project without webpack gets the webpack 4
    // schema. 5.1.0 gives LIKE4, 3.12.0 LIKE2, 1.15.0 and 0.x LIKE1.
    if (version == null || version.getMajor() >= 4) return WebpackVersion.LIKE4;
    return version.getMajor() >= 2 ? WebpackVersion.LIKE2 : WebpackVersion.LIKE1;
  }
}
