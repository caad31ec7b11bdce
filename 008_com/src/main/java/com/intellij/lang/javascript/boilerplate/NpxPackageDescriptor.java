/*
 * Extends a Node package descriptor so that, besides packages on disk, it offers npx command
 * pseudo-packages built from configured commands. Such a package's path is the "npx " prefix
 * followed by the joined arguments, and createPackage turns a path with that prefix back into an
 * NpxNodePackage by parsing the rest. Whether npx is usable depends on finding the npx CLI script:
 * inside the interpreter's npm directory for local interpreters, or inside the resolved npm
 * package for WSL interpreters. At run time an NpxNodePackage yields that script path followed by
 * its parsed arguments.
 */
package com.intellij.lang.javascript.boilerplate;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodePackage;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpxPackageDescriptor extends NodePackageDescriptor {

  /**
   * Relative to the npm package directory; it uses the platform separator for local files and is
   * converted to forward slashes for WSL paths.
   */
  private static final String NPX_BIN_FILE = "bin" + File.separator + "npx-cli.js";
  private static final String NPX = "npx";
  /**
   * Prefix that marks a package path as an npx command; createPackage and NpxNodePackage both rely
   * on it, so they must agree.
   */
  private static final String NPX_SPACE = NPX + " ";
  private final List<? extends NpxCommand> myCommands;

  public NpxPackageDescriptor(@NotNull List<String> packageNames, @NotNull List<? extends NpxCommand> commands) {
    super(packageNames);
    myCommands = commands;
  }

  @NotNull
  @Override
  public List<NodePackage> listAvailable(@NotNull Project project,
                                         @Nullable NodeJsInterpreter interpreter,
                                         @Nullable VirtualFile contextFileOrDirectory,
                                         boolean directDependenciesInsideProject) {
    // npx entries come first, one per command, and are added only when the npx script is found for
    // this interpreter.
    List<NodePackage> results = ContainerUtil.newArrayList();
    if (getNpxBinFilePath(interpreter) != null) {
      for (NpxCommand command : myCommands) {
        results.add(command.createPackage());
      }
    }
    // Global packages are searched through the interpreter only when the listing is not limited to
    // direct project dependencies; otherwise null is passed to the superclass.
    NodeJsInterpreter forSearchingGlobalPackages = !directDependenciesInsideProject ? interpreter : null;
    results.addAll(super.listAvailable(project, forSearchingGlobalPackages, contextFileOrDirectory, directDependenciesInsideProject));
    return results;
  }

  @Override
  @NotNull
  public NodePackage createPackage(@NotNull String path) {
    // Example: "npx --package a b" gives an NpxNodePackage with arguments --package, a, b; any
    // other path goes to the superclass.
    if (path.startsWith(NPX_SPACE)) {
      return new NpxNodePackage(path.substring(NPX_SPACE.length()));
    }
    else {
      return super.createPackage(path);
    }
  }

  @Nullable
  public static NpxNodePackage createIfAvailable(@Nullable NodeJsInterpreter interpreter, @NotNull NpxCommand command) {
    // Interpreters not recognised as local get the package with no check; local ones get it only
    // when the npx script file exists, else null.
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    if (localInterpreter == null) {
      return command.createPackage();
    }
    String bin = getNpxBinFilePath(localInterpreter);
    if (bin != null) {
      return command.createPackage();
    }
    return null;
  }

  @Nullable
  private static String getNpxBinFilePath(@Nullable NodeJsInterpreter interpreter) {
    // Local case: returns the absolute script path only when the npm directory is non-blank and
    // the file exists.
    if (interpreter instanceof NodeJsLocalInterpreter) {
      NodeJsLocalInterpreter localInterpreter = (NodeJsLocalInterpreter)interpreter;
      String npmPackageDir = localInterpreter.getNpmPackageDir();
      if (!StringUtil.isEmptyOrSpaces(npmPackageDir)) {
        File bin = new File(npmPackageDir, NPX_BIN_FILE);
        if (bin.isFile()) {
          return bin.getAbsolutePath();
        }
      }
    }
    if (interpreter instanceof WslNodeInterpreter) {
      WslNodeInterpreter wsl = (WslNodeInterpreter)interpreter;
      // WSL case: resolves the "npm" package through WSL and builds a forward-slash path under it
      // without checking that the file exists.
      NodePackage pkg = WslNodePackage.resolvePackageRefAsWsl(wsl, NodePackageRef.create("npm"));
      if (pkg != null) {
        return pkg.getSystemIndependentPath() + "/" + FileUtil.toSystemIndependentName(NPX_BIN_FILE);
      }
    }
    // Any other interpreter type, and null, gives null.
    return null;
  }

  public static class NpxCommand {
    private final String myPackageName;
    private final String myCommand;

    public NpxCommand(@NotNull String packageName, @NotNull String command) {
      myPackageName = packageName;
      myCommand = command;
    }

    @NotNull
    private NpxNodePackage createPackage() {
      // Example: ("foo", "foo") gives [foo]; ("pkg", "bin") gives [--package, pkg, bin], naming
      // the package separately from the command it runs.
      if (myPackageName.equals(myCommand)) {
        return new NpxNodePackage(Collections.singletonList(myCommand));
      }
      else {
        return new NpxNodePackage(Arrays.asList("--package", myPackageName, myCommand));
      }
    }
  }

  public static class NpxNodePackage extends NodePackage {

    /**
     * Parsed from the text after the "npx " prefix; an empty list makes the package invalid.
     */
    private final List<String> myArguments;

    public NpxNodePackage(@NotNull List<String> arguments) {
      // Joins the list into one string, which the other constructor parses back into myArguments.
      this(ParametersListUtil.join(arguments));
    }

    public NpxNodePackage(@NotNull String npxArguments) {
      super(NPX_SPACE + npxArguments);
      myArguments = ParametersListUtil.parse(npxArguments);
    }

    @NotNull
    @Override
    public String getPresentablePath() {
      // Shows the full "npx ..." path.
      return getSystemIndependentPath();
    }

    @Override
    public boolean isValid() {
      return !myArguments.isEmpty();
    }

    @Nullable
    @Override
    public SemVer getVersion() {
      // npx commands carry no version.
      return null;
    }

    @Override
    @Nullable
    public String getErrorMessage(@NotNull String packageName) {
      // Checks only that arguments exist; the interpreter overload below also checks that npx can
      // be found.
      return isValid() ? null : "Invalid npx command";
    }

    @Nullable
    public String getErrorMessage(@NotNull NodeJsInterpreter interpreter) {
      if (!isValid()) {
        return "Invalid npx command";
      }

      //noinspection ConstantConditions
      if (getNpxBinFilePath(interpreter) == null) {
        return getNpxNotFoundErrorMessage(interpreter);
      }

      return null;
    }

    @NotNull
    public List<String> getArguments(@NotNull NodeJsInterpreter interpreter) throws ExecutionException {
      // Throws instead of returning null, so a missing npx reaches the caller as an
      // ExecutionException with the not-found message.
      String binPath = getNpxBinFilePath(interpreter);
      if (binPath == null) {
        throw new ExecutionException(getNpxNotFoundErrorMessage(interpreter));
      }
      // Example: script path first, then arguments, such as [.../bin/npx-cli.js, --package, pkg,
      // bin].
      return ImmutableList.<String>builder()
        .add(binPath)
        .addAll(myArguments).build();
    }

    @NotNull
    private static String getNpxNotFoundErrorMessage(@NotNull NodeJsInterpreter interpreter) {
      return "Cannot find npx bundled with " + interpreter.getPresentableName();
    }
  }

}
