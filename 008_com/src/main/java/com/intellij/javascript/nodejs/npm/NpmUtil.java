/*
 * Decides which package manager, npm or yarn, a reference points to and builds Node command lines
 * that run that manager's CLI script. A reference is first dereferenced: the special "Project"
 * reference is swapped for the project's configured one through NpmManager. The shared resolver
 * then turns it into a NodePackage. For a local package the directory is checked and its bin
 * script located; for a WSL package the script path is joined by string alone. Yarn detection from
 * the package path chooses both the script and the command option spelling. The nested descriptor
 * defines which references package manager fields accept and offer.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodePackage;
import com.intellij.javascript.nodejs.util.DefaultNodePackageRefResolver;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.javascript.nodejs.util.NodePackageRefResolver;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmUtil {

  public static final String NPM_PACKAGE_NAME = "npm";
  public static final String YARN_PACKAGE_NAME = "yarn";
  public static final String YARN_LOCK_FILENAME = "yarn.lock";
  /**
   * The ampersand marks the mnemonic letter of this UI label.
   */
  public static final String PACKAGE_MANAGER_LABEL = "Package &manager:";
  /**
   * Reference name meaning "whatever package manager the project is set to";
   * dereferenceIfProjectRef replaces it with the project's actual reference.
   */
  public static final String PROJECT_PACKAGE_MANAGER_REFERENCE_NAME = "Project";
  /**
   * Built with projectField false, so its listPackageRefs offers the "Project" reference as a
   * choice.
   */
  public static final NodePackageDescriptor DESCRIPTOR = new NpmPackageDescriptor(false);

  /**
   * Uses the platform separator, so the WSL branch converts it to '/' before joining.
   */
  private static final String NPM_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "npm-cli.js";
  private static final String YARN_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "yarn.js";

  /**
   * Single resolver shared by resolveRef and resolvePackageRefOrThrow; it resolves with the same
   * descriptor used for dereferencing.
   */
  private static final NodePackageRefResolver RESOLVER = new DefaultNodePackageRefResolver(null, DESCRIPTOR, null);

  private NpmUtil() {
  }

  @NotNull
  public static NodePackageRef createProjectPackageManagerPackageRef() {
    return NodePackageRef.create(PROJECT_PACKAGE_MANAGER_REFERENCE_NAME);
  }

  public static boolean isProjectPackageManagerPackageRef(@NotNull NodePackageRef packageRef) {
    return PROJECT_PACKAGE_MANAGER_REFERENCE_NAME.equals(packageRef.getReferenceName());
  }

  /**
   * Pass projectField true for the field that edits the project's own setting, so it does not
   * offer "Project", which would refer to itself.
   */
  @NotNull
  public static NodePackageField createPackageManagerPackageField(@NotNull NodeJsInterpreterField interpreterField,
                                                                  boolean projectField) {
    return new NodePackageField(interpreterField, new NpmPackageDescriptor(projectField), null);
  }

  /**
   * Returns the path of the CLI script, bin/yarn.js or bin/npm-cli.js, for the given package, or
   * throws with a user-facing message when it cannot be found.
   */
  @NotNull
  public static String getValidNpmCliJsFilePath(@NotNull NodePackage packageManagerPkg) throws ExecutionException {
    // A WSL path lives inside the Linux file system and cannot be checked with java.io.File, so it
    // is joined with '/' without validation, for example "<dir>/bin/yarn.js".
    if (packageManagerPkg instanceof WslNodePackage) {
      if (isYarnAlikePackage(packageManagerPkg)) {
        //noinspection ConstantConditions
        return packageManagerPkg.getSystemIndependentPath() + "/" + FileUtil.toSystemIndependentName(YARN_CLI_JS_RELATIVE_PATH);
      }
      //noinspection ConstantConditions
      return packageManagerPkg.getSystemIndependentPath() + "/" + FileUtil.toSystemIndependentName(NPM_CLI_JS_RELATIVE_PATH);
    }
    else {
      String npmPackageDirPath = packageManagerPkg.getSystemIndependentPath();
      // An empty path means no package was chosen, which gets a different message from a wrong
      // path.
      if (StringUtil.isEmpty(npmPackageDirPath)) {
        throw new ExecutionException("Please specify npm or yarn package");
      }
      File npmPackageDir = new File(npmPackageDirPath);
      // A relative path is rejected even if it exists, since its meaning would depend on the IDE's
      // working directory.
      if (!npmPackageDir.isAbsolute() || !npmPackageDir.isDirectory()) {
        throw new ExecutionException("Please correct path to npm or yarn package: no such directory \"" +
                                     npmPackageDirPath + "\"");
      }
      if (isYarnAlikePackage(packageManagerPkg)) {
        return findBinCliFile(npmPackageDir, YARN_PACKAGE_NAME, YARN_CLI_JS_RELATIVE_PATH);
      }
      return findBinCliFile(npmPackageDir, NPM_PACKAGE_NAME, NPM_CLI_JS_RELATIVE_PATH);
    }
  }

  /**
   * A ref that holds a concrete package is judged by its path; a ref by name only is judged by
   * whether the name contains "yarn" ignoring case, so "yarn" gives true and "npm" gives false. A
   * ref with neither a package nor a name makes requireNonNull throw.
   */
  public static boolean isYarnAlikePackageRef(@NotNull NodePackageRef packageManagerPkgRef) {
    NodePackage pkg = packageManagerPkgRef.getConstantPackage();
    if (pkg != null) {
      return isYarnAlikePackage(pkg);
    }
    return StringUtil.containsIgnoreCase(Objects.requireNonNull(packageManagerPkgRef.getReferenceName()), YARN_PACKAGE_NAME);
  }

  /**
   * Matches by the last path segment: ".../node_modules/yarn" has the name "yarn" and returns
   * true. A directory named "libexec" also counts when the full path contains "yarn"; that second
   * check is case-sensitive, unlike the first.
   */
  public static boolean isYarnAlikePackage(@NotNull NodePackage packageManagerPkg) {
    String packageName = PathUtil.getFileName(packageManagerPkg.getSystemIndependentPath());
    if (StringUtil.containsIgnoreCase(packageName, YARN_PACKAGE_NAME)) {
      return true;
    }
    if ("libexec".equals(packageName) && packageManagerPkg.getSystemIndependentPath().contains("yarn")) {
      return true;
    }
    return false;
  }

  @NotNull
  private static String findBinCliFile(@NotNull File packageDir,
                                       @NotNull String packageName,
                                       @NotNull String failoverBinPath) throws ExecutionException {
    // The package name and fallback relative path are passed to NodePackage.findBinFile; a null
    // result is turned into an ExecutionException naming the directory.
    File binFile = NodePackage.findBinFile(packageDir, packageName, failoverBinPath);
    if (binFile == null) {
      throw new ExecutionException("Please specify npm or yarn package: cannot find binary file inside '" + packageDir + "' directory");
    }
    return binFile.getAbsolutePath();
  }

  /**
   * Lenient variant: it always dereferences the "Project" reference and returns null instead of
   * throwing when nothing resolves.
   */
  @Nullable
  public static NodePackage resolveRef(@NotNull NodePackageRef ref,
                                       @NotNull Project project,
                                       @Nullable NodeJsInterpreter interpreter) {
    return RESOLVER.resolve(DESCRIPTOR.dereferenceIfProjectRef(project, ref), interpreter);
  }

  @NotNull
  public static NodePackage resolvePackageRefOrThrow(@NotNull NodePackageRef packageRef,
                                                     @Nullable Project project,
                                                     @Nullable NodeJsInterpreter interpreter)
    throws ExecutionException {
    // Without a project the "Project" reference has nothing to point at, so it is rejected here
    // rather than passed to the resolver.
    if (project != null) {
      packageRef = DESCRIPTOR.dereferenceIfProjectRef(project, packageRef);
    }
    else if (isProjectPackageManagerPackageRef(packageRef)) {
      throw new ExecutionException("Project npm package cannot be referenced here");
    }
    // Checked after dereferencing, so a "Project" reference whose project setting has a blank
    // identifier also fails here.
    if (StringUtil.isEmptyOrSpaces(packageRef.getIdentifier())) {
      throw new ExecutionException("Unspecified package manager");
    }
    NodePackage npmPkg = RESOLVER.resolve(packageRef, interpreter);
    if (npmPkg == null) {
      throw new ExecutionException("Cannot resolve '" + packageRef.getIdentifier() + "' package manager");
    }
    return npmPkg;
  }

  @NotNull
  public static GeneralCommandLine createNpmCommandLine(@Nullable Project project,
                                                        @Nullable File workingDir,
                                                        @NotNull NodeJsInterpreter interpreter,
                                                        @NotNull NpmCommand command,
                                                        @NotNull List<String> arguments) throws ExecutionException {
    // With a project, the project's configured manager is used. Without one, only the npm bundled
    // with the interpreter is used: a local interpreter's npm package dir, or "npm" resolved
    // inside WSL. Any other interpreter type fails.
    NodePackage pkg;
    if (project != null) {
      pkg = NpmManager.getInstance(project).getPackageOrThrow(interpreter);
    }
    else {
      if (interpreter instanceof NodeJsLocalInterpreter) {
        pkg = new NodePackage(((NodeJsLocalInterpreter)interpreter).getNpmPackageDir());
      }
      else if (interpreter instanceof WslNodeInterpreter) {
        pkg = WslNodePackage.resolvePackageRefAsWsl((WslNodeInterpreter)interpreter, NodePackageRef.create(NpmUtil.NPM_PACKAGE_NAME));
      }
      else {
        pkg = null;
      }
      if (pkg == null) {
        throw new ExecutionException("No bundled npm detected for " + interpreter.getReferenceName());
      }
    }
    return createNpmCommandLine(workingDir, interpreter, pkg, command, arguments);
  }

  /**
   * The cast is needed: without it, overload resolution would pick this same, more specific method
   * and recurse forever.
   */
  @Deprecated
  @NotNull
  public static GeneralCommandLine createNpmCommandLine(@Nullable Project project,
                                                        @Nullable File workingDir,
                                                        @NotNull NodeJsLocalInterpreter interpreter,
                                                        @NotNull NpmCommand command,
                                                        @NotNull List<String> arguments) throws ExecutionException {
    return createNpmCommandLine(project, workingDir, (NodeJsInterpreter)interpreter, command, arguments);
  }

  /**
   * Builds "<cli script> <command option> <arguments...>" and then lets the interpreter's
   * configurator finish the command line.
   */
  @NotNull
  public static GeneralCommandLine createNpmCommandLine(@Nullable File workingDir,
                                                        @NotNull NodeJsInterpreter interpreter,
                                                        @NotNull NodePackage npmPackage,
                                                        @NotNull NpmCommand command,
                                                        @NotNull List<String> arguments) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // CONSOLE takes the parent environment as a terminal would see it, and the output is decoded
    // as UTF-8.
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    commandLine.withCharset(StandardCharsets.UTF_8);
    if (workingDir != null) {
      commandLine.withWorkDirectory(workingDir);
    }
    String cliJsFilePath = getValidNpmCliJsFilePath(npmPackage);
    commandLine.addParameter(cliJsFilePath);
    boolean yarn = isYarnAlikePackage(npmPackage);
    // npm and yarn can spell the same command differently, so the option is chosen from the yarn
    // check on the same package.
    commandLine.addParameter(command.getCliOption(yarn));
    commandLine.addParameters(arguments);
    // Runs after all parameters are added, so the configurator sees the complete parameter list.
    NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
    return commandLine;
  }

  private static class NpmPackageDescriptor extends NodePackageDescriptor {
    private final boolean myProjectField;

    NpmPackageDescriptor(boolean projectField) {
      // Declares npm and yarn as the package names this descriptor knows.
      super(NPM_PACKAGE_NAME, YARN_PACKAGE_NAME);
      myProjectField = projectField;
    }

    @NotNull
    @Override
    public NodePackageRef createPackageRef(@NotNull String text) {
      // Known manager names and "Project" become plain name references; any other text, such as a
      // path, is handled by the base class.
      if (!getPackageNames().contains(text) && !PROJECT_PACKAGE_MANAGER_REFERENCE_NAME.equals(text)) {
        return super.createPackageRef(text);
      }
      return NodePackageRef.create(text);
    }

    @NotNull
    @Override
    public NodePackageRef dereferenceIfProjectRef(@NotNull Project project, @NotNull NodePackageRef ref) {
      // A non-project reference is returned unchanged, so calling this twice is harmless.
      if (NpmUtil.isProjectPackageManagerPackageRef(ref)) {
        return NpmManager.getInstance(project).getPackageRef();
      }
      return ref;
    }

    @NotNull
    @Override
    public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter,
                                                @Nullable VirtualFile contextFileOrDirectory) {
      // Order of choices: "Project" (unless this is the project field), then npm and yarn by name,
      // then what the base class finds.
      List<NodePackageRef> result = ContainerUtil.newArrayList();
      if (!myProjectField) {
        result.add(NpmUtil.createProjectPackageManagerPackageRef());
      }
      for (String pkgName : getPackageNames()) {
        result.add(NodePackageRef.create(pkgName));
      }
      if (interpreter instanceof NodeJsLocalInterpreter) {
        NodeJsLocalInterpreter localInterpreter = (NodeJsLocalInterpreter)interpreter;
        // The parent of the npm package dir is the node_modules folder that holds the bundled npm;
        // both paths are compared in system-independent form.
        String bundledNodeModules = FileUtil.toSystemIndependentName(PathUtil.getParentPath(localInterpreter.getNpmPackageDir()));
        VirtualFile dir = localInterpreter.getGlobalNodeModulesVirtualDir();
        // A missing global dir gives null, which never equals the bundled path, so the interpreter
        // is kept.
        String globalNodeModules = dir != null ? dir.getPath() : null;
        if (bundledNodeModules.equals(globalNodeModules)) {
          // for interpreter with bundled npm avoid looking for packages inside his node_modules dir, only inside project's dir
          interpreter = null;
        }
      }
      // With the interpreter set to null, the base class searches only the project context.
      List<NodePackageRef> refs = super.listPackageRefs(project, interpreter, contextFileOrDirectory);
      result.addAll(refs);
      return result;
    }
  }
}
