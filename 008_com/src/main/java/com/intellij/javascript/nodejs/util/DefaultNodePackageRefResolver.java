package com.intellij.javascript.nodejs.util;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a named ref ("npm", "yarn", ...) to: a package of that name beside the interpreter (its global node_modules,
 * where its bundled npm is), else one the project depends on, else the package of the executable of that name on PATH.
 */
public class DefaultNodePackageRefResolver implements NodePackageRefResolver {
  private final Project myProject;
  private final NodePackageDescriptor myDescriptor;
  private final VirtualFile myContext;

  public DefaultNodePackageRefResolver(@Nullable Project project, @NotNull NodePackageDescriptor descriptor, @Nullable VirtualFile context) {
    myProject = project;
    myDescriptor = descriptor;
    myContext = context;
  }

  @Nullable
  @Override
  public NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter) {
    // A constant package is returned as it is, without checking its folder.
    NodePackage constant = ref.getConstantPackage();
    if (constant != null) {
      return constant;
    }
    String name = ref.getReferenceName();
    if (name == null || name.isEmpty()) {
      return null;
    }
    // A WSL interpreter is handed over entirely: the project and PATH steps below are never tried
    // for it.
    if (interpreter instanceof WslNodeInterpreter) {
      return WslNodePackage.resolvePackageRefAsWsl((WslNodeInterpreter)interpreter, ref);
    }
    if (interpreter instanceof NodeJsLocalInterpreter) {
      File dir = new File(((NodeJsLocalInterpreter)interpreter).getGlobalNodeModulesDir(), name);
      // Only a folder holding a package.json counts, so a stray folder of that name is passed
      // over.
      if (new File(dir, "package.json").isFile()) {
        return myDescriptor.createPackage(dir.getAbsolutePath());
      }
    }
    if (myProject != null) {
      for (NodePackage pkg : myDescriptor.listAvailable(myProject, interpreter, myContext)) {
        // nameMatches compares last path parts only, so a folder "x" matches both "x" and
        // "@scope/x".
        if (pkg.nameMatches(name)) {
          return pkg;
        }
      }
    }
    File packageDir = findPackageDirOfExecutable(name);
    return packageDir != null ? myDescriptor.createPackage(packageDir.getAbsolutePath()) : null;
  }

  /** The package holding the executable of that name on PATH: up from its real file to the folder of package.json. */
  @Nullable
  private static File findPackageDirOfExecutable(@NotNull String name) {
    File executable = PathEnvironmentVariableUtil.findInPath(name);
    if (executable == null) {
      return null;
    }
    try {
      // The real path resolves symlinks. For example, /usr/local/bin/npm leads to
      // .../lib/node_modules/npm/bin/npm-cli.js, whose folder is bin, and the npm folder above it
      // holds package.json.
      File dir = executable.toPath().toRealPath().toFile().getParentFile();
      // Checks the executable's own folder and at most three folders above it.
      for (int i = 0; dir != null && i < 4; i++, dir = dir.getParentFile()) {
        if (new File(dir, "package.json").isFile()) {
          return dir;
        }
      }
    }
    catch (IOException ignored) {
    }
    return null;
  }
}
