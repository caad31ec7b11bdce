/*
 * Finds the on-disk directories of a Node package that may go by any of several names, for a
 * project, an optional interpreter and an optional context file. For each name, a static helper
 * gathers candidate module directories from the context's lookup path, the project content roots
 * and the node_modules beside each package.json that declares the name. It sorts them into local
 * packages, each paired with its owning package.json when checked, and global packages. For yarn
 * it also probes fixed install directories and Homebrew Cellar versions. The public listAvailable
 * then orders the results: local packages rooted at the context or its ancestors first, then the
 * other local packages unless excluded, then global ones, with duplicates dropped.
 */
package com.intellij.javascript.nodejs.util;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodePackage;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageDescriptor {
  private final List<String> myPackageNames;
  /**
   * When non-null, getHintText returns this text unchanged instead of building one from the
   * package names.
   */
  private final String myHintText;

  public NodePackageDescriptor(@NotNull String packageName) {
    myPackageNames = Collections.singletonList(packageName);
    myHintText = null;
  }

  /**
   * Guava's ImmutableList.copyOf throws on null elements, so every name must be non-null; an empty
   * array gives a descriptor whose getHintText returns null.
   */
  public NodePackageDescriptor(@NotNull String... packageNames) {
    myPackageNames = ImmutableList.copyOf(packageNames);
    myHintText = null;
  }

  public NodePackageDescriptor(@NotNull List<String> packageNames) {
    myPackageNames = ImmutableList.copyOf(packageNames);
    myHintText = null;
  }

  public NodePackageDescriptor(@NotNull List<String> packageNames, @Nullable String hintText) {
    myPackageNames = ImmutableList.copyOf(packageNames);
    myHintText = hintText;
  }

  @NotNull
  public List<String> getPackageNames() {
    return myPackageNames;
  }

  @Deprecated
  @NotNull
  public NodePackage findPreferredPackage(@NotNull Project project, @Nullable NodeJsInterpreter interpreter, @Nullable VirtualFile context) {
    // Same result as findFirstDirectDependencyPackage, including the empty-path package returned
    // when nothing is found.
    return findFirstDirectDependencyPackage(project, interpreter, context);
  }

  @NotNull
  public NodePackage createPackage(@NotNull String path) {
    // The WSL check comes first, so a path that WslNodePackage recognises never becomes a plain
    // NodePackage.
    final NodePackage wsl = WslNodePackage.createIfWslPackagePath(path);
    if (wsl != null) return wsl;
    return new NodePackage(path);
  }

  @NotNull
  public NodePackageRef createPackageRef(@NotNull String text) {
    return NodePackageRef.create(createPackage(text));
  }

  @NotNull
  public NodePackageRef dereferenceIfProjectRef(@NotNull Project project, @NotNull NodePackageRef ref) {
    // The reference is returned as is; this class does no project-level resolution.
    return ref;
  }

  @NotNull
  public NodePackage findFirstDirectDependencyPackage(@NotNull Project project,
                                                      @Nullable NodeJsInterpreter interpreter,
                                                      @Nullable VirtualFile context) {
    // Passes directDependenciesInsideProject as true, so in-project modules must be declared by
    // their package.json (or inherit it). The first item is the one nearest the context; when the
    // list is empty, a package with an empty path is returned instead of null.
    return ReadAction.compute(() -> {
      final List<NodePackage> packages = listAvailable(project, interpreter, context, true);
      final NodePackage pkg = ContainerUtil.getFirstItem(packages);
      return pkg != null ? pkg : createPackage("");
    });
  }

  @NotNull
  public List<NodePackageRef> listPackageRefs(@NotNull Project project,
                                              @Nullable NodeJsInterpreter interpreter,
                                              @Nullable VirtualFile context) {
    // No outer read action here; each name's search in listAvailable runs in its own ReadAction.
    final List<NodePackage> packages = listAvailable(project, interpreter, context, false);
    return ContainerUtil.map(packages, NodePackageRef::create);
  }

  @NotNull
  public final List<NodePackage> listAvailable(@NotNull Project project, @Nullable NodeJsInterpreter interpreter, @Nullable VirtualFile context) {
    return listAvailable(project, interpreter, context, false);
  }

  @NotNull
  public List<NodePackage> listAvailable(@NotNull Project project,
                                         @Nullable NodeJsInterpreter interpreter,
                                         @Nullable VirtualFile context,
                                         boolean directDependenciesInsideProject) {
    return listAvailable(project, interpreter, context, directDependenciesInsideProject, false);
  }

  @NotNull
  public List<NodePackage> listAvailable(@NotNull Project project,
                                         @Nullable NodeJsInterpreter interpreter,
                                         @Nullable VirtualFile context,
                                         boolean directDependenciesInsideProject,
                                         boolean dependenciesShouldBeVisibleFromContext) {
    // Set equality compares only the NodePackage, so a directory found twice keeps the
    // package.json pairing from its first discovery.
    LinkedHashSet<NodePackageAndPackageJson> packages = new LinkedHashSet<>();
    LinkedHashSet<NodePackage> globalPackages = new LinkedHashSet<>();
    // Names are searched in declaration order, so packages under earlier names come first within
    // each group of the result.
    for (String packageName : myPackageNames) {
      ReadAction.run(
        () -> listAvailable(packages, globalPackages, packageName, project, interpreter, context, directDependenciesInsideProject,
                            this::createPackage));
    }
    final LinkedHashSet<NodePackage> result = new LinkedHashSet<>();
    if (context != null) {
      MultiMap<VirtualFile, NodePackage> map = MultiMap.create();
      for (NodePackageAndPackageJson pkg : packages) {
        // The package.json is only recorded when directDependenciesInsideProject was set and the
        // module lies in a content root; other local packages are never placed ahead by the
        // context walk.
        final VirtualFile root = pkg.getPackageJson() != null ? pkg.getPackageJson().getParent() : null;
        if (root != null) {
          map.putValue(root, pkg.getPackage());
        }
      }
      // Walks from the context itself upward. With context /p/a/src/x.js, packages whose
      // package.json sits in /p/a are added before those in /p, so nearer projects win.
      VirtualFile dir = context;
      while (dir != null) {
        result.addAll(map.get(dir));
        dir = dir.getParent();
      }
    }
    // When dependencies must be visible from the context, only packages matched in the walk above
    // and global packages are returned.
    if (!dependenciesShouldBeVisibleFromContext) {
      for (NodePackageAndPackageJson pkg : packages) {
        result.add(pkg.getPackage());
      }
    }
    // Global packages always come last, after every local one.
    result.addAll(globalPackages);
    return new ArrayList<>(result);
  }

  @Nullable
  public String getHintText() {
    if (myHintText != null) {
      return myHintText;
    }
    final String pkgText;
    if (myPackageNames.size() == 1) {
      pkgText = ContainerUtil.getFirstItem(myPackageNames);
    }
    else if (myPackageNames.size() > 1) {
      // For ["a", "b", "c"] this gives "a, b or c"; a single name is used as is.
      pkgText = StringUtil.join(myPackageNames.subList(0, myPackageNames.size() - 1), ", ") + " or " + ContainerUtil.getLastItem(myPackageNames);
    }
    else {
      return null;
    }
    return "path to " + pkgText + " package directory";
  }

  private static void listAvailable(@NotNull Set<NodePackageAndPackageJson> packages,
                                    @NotNull Set<NodePackage> globalPackages,
                                    @NotNull String packageName,
                                    @NotNull Project project,
                                    @Nullable NodeJsInterpreter interpreter,
                                    @Nullable VirtualFile context,
                                    boolean directDependenciesInsideProject,
                                    @NotNull NodePackageProducer packageProducer) {
    // Collects matches from the context lookup, then the content roots, then the node_modules
    // checked below, in that order.
    final List<CompletionModuleInfo> modules = ContainerUtil.newArrayList();
    if (context != null) {
      NodeModuleSearchUtil.findModulesWithName(modules, packageName, context, false, null);
    }
    NodeModuleSearchUtil.findModulesByNameInContentRoots(modules, packageName, project, false, interpreter);
    final Collection<VirtualFile> packageJsonFiles = PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles();
    final Set<VirtualFile> packageJsonWithInheritedDependency = ContainerUtil.newHashSet();
    for (VirtualFile packageJson : packageJsonFiles) {
      final PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      // Only package.json files that list the name among their dependencies are checked for an
      // installed copy.
      if (!data.getAllDependencies().contains(packageName)) {
        continue;
      }
      final VirtualFile nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(packageJson);
      if (nodeModulesDir == null) {
        continue;
      }
      // A change in the list size shows that the package was found in this node_modules; the
      // inheritance check below runs only when it was not.
      int countBefore = modules.size();
      NodeModuleSearchUtil.findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, packageName);
      if (modules.size() != countBefore) {
        continue;
      }
      // some dependency of workspace package.json is implicitly provided
      VirtualFile parent = packageJson.getParent();
      // Goes up two levels from package.json. For /ws/packages/app/package.json the search starts
      // at /ws/packages; the package.json found from there is then accepted as providing the
      // dependency.
      if (parent != null) parent = parent.getParent();
      if (parent == null) {
        continue;
      }
      VirtualFile parentPackageJson = PackageJsonUtil.findUpPackageJson(parent);
      if (parentPackageJson != null) {
        packageJsonWithInheritedDependency.add(parentPackageJson);
      }
    }

    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    for (CompletionModuleInfo module : modules) {
      VirtualFile dir = module.getVirtualFile();
      // Matches with no directory behind them cannot be turned into a package path.
      if (dir == null || !dir.isDirectory()) {
        continue;
      }
      boolean ok = true;
      VirtualFile packageJson = null;
      // The declared-dependency filter applies only when requested and only to modules inside a
      // content root; modules elsewhere always pass.
      if (directDependenciesInsideProject && JSLibraryUtil.getContentRootForFile(fileIndex, dir) != null) {
        final VirtualFile nodeModulesDir = findNodeModulesByPackageDir(dir);
        packageJson = NodeModuleUtil.findPackageJsonByNodeModules(nodeModulesDir);
        if (packageJson != null) {
          final PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
          // A package.json accepts the module if it declares the name with any dependency type or
          // was marked above as inheriting it.
          ok = data.isDependencyOfAnyType(packageName) || packageJsonWithInheritedDependency.contains(packageJson);
        }
      }
      if (ok) {
        final NodePackage pkg = packageProducer.create(dir.getPath());
        // Globally installed modules and global-folder modules go to the separate global set and
        // carry no package.json.
        if (module.getType() == ModuleType.GLOBALLY_INSTALLED || module.getType() == ModuleType.GLOBAL_FOLDER) {
          globalPackages.add(pkg);
        }
        else {
          packages.add(new NodePackageAndPackageJson(pkg, packageJson));
        }
      }
    }

    // try to find global yarn installation
    if (!directDependenciesInsideProject && "yarn".equals(packageName)) {
      // These fixed locations are probed only for the exact name "yarn" and only when direct
      // dependencies are not required.
      if (SystemInfo.isWindows) {
        tryAdd(globalPackages, new File("C:\\Program Files (x86)\\Yarn"), packageProducer);
        tryAdd(globalPackages, new File("C:\\Program Files\\Yarn"), packageProducer);
      }
      else {
        tryAdd(globalPackages, new File("/usr/share/yarn"), packageProducer);
        tryAdd(globalPackages, new File("/opt/local/libexec/yarn"), packageProducer);

        // Each entry of the Cellar directory is treated as one installed yarn version.
        final File cellarYarnDir = findCellarYarnDir();
        if (cellarYarnDir != null) {
          final File[] versions = ObjectUtils.notNull(cellarYarnDir.listFiles(), ArrayUtil.EMPTY_FILE_ARRAY);
          for (File version : versions) {
            // The libexec directory is tried first; the nested node_modules/yarn path is used only
            // if libexec holds no package.json.
            if (!tryAdd(globalPackages, new File(version, "libexec"), packageProducer)) {
              tryAdd(globalPackages, new File(version, "libexec/lib/node_modules/yarn"), packageProducer);
            }
          }
        }
      }
    }
  }

  @Nullable
  private static VirtualFile findNodeModulesByPackageDir(@NotNull VirtualFile dir) {
    final VirtualFile parent = dir.getParent();
    if (parent == null) {
      return null;
    }
    final CharSequence parentName = parent.getNameSequence();
    if (parent.isDirectory() && StringUtil.equals("node_modules", dir.getNameSequence())) {
      return parent;
    }
    if (NodeModuleSearchUtil.isScopeDirName(parentName)) {
      return parent.getParent();
    }
    return parent;
  }

  private static boolean tryAdd(@NotNull Set<NodePackage> packages, @NotNull File packageDir, @NotNull NodePackageProducer packageProducer) {
    // A directory counts as a package only if it holds a package.json file; the return value tells
    // the caller whether something was added.
    if (packageDir.isDirectory()) {
      final File packageJson = new File(packageDir, "package.json");
      if (packageJson.isFile()) {
        packages.add(packageProducer.create(packageDir.getAbsolutePath()));
        return true;
      }
    }
    return false;
  }

  private static File findCellarYarnDir() {
    // If yarn on PATH lives in <prefix>/bin, the Cellar is looked for at <prefix>/Cellar/yarn.
    final File yarnExe = PathEnvironmentVariableUtil.findInPath("yarn");
    if (yarnExe != null) {
      File dir = yarnExe.getParentFile();
      if (dir != null && dir.getName().equals("bin")) {
        dir = dir.getParentFile();
        if (dir != null) {
          final File cellarYarnDir = new File(dir, "Cellar/yarn");
          if (cellarYarnDir.isDirectory()) return cellarYarnDir;
        }
      }
    }
    // Fallbacks are tried in order, user-home Linuxbrew first, then /usr/local; null if none is a
    // directory.
    File cellarYarnDir = new File(SystemProperties.getUserHome(), ".linuxbrew/Cellar/yarn");
    if (cellarYarnDir.isDirectory()) return cellarYarnDir;
    cellarYarnDir = new File("/usr/local/Cellar/yarn");
    if (cellarYarnDir.isDirectory()) return cellarYarnDir;

    return null;
  }

  //region private classes and interfaces

  private static class NodePackageAndPackageJson {
    /**
     * The package's directory, as built by the descriptor's package producer.
     */
    private final NodePackage myPackage;
    /**
     * Null when the module was not checked against a package.json; such entries are skipped by the
     * context walk.
     */
    private final VirtualFile myPackageJson;

    private NodePackageAndPackageJson(@NotNull NodePackage pkg, @Nullable VirtualFile packageJson) {
      myPackage = pkg;
      myPackageJson = packageJson;
    }

    @NotNull
    private NodePackage getPackage() {
      return myPackage;
    }

    @Nullable
    private VirtualFile getPackageJson() {
      return myPackageJson;
    }

    /**
     * Equality and hashing use only the package, so the set keeps one entry per directory whatever
     * its package.json.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      NodePackageAndPackageJson that = (NodePackageAndPackageJson)o;

      return myPackage.equals(that.myPackage);
    }

    @Override
    public int hashCode() {
      return myPackage.hashCode();
    }
  }

  /**
   * Lets the static search helper build packages through an instance's createPackage, so WSL paths
   * are handled the same way everywhere.
   */
  private interface NodePackageProducer {
    @NotNull
    NodePackage create(@NotNull String path);
  }

  //endregion
}
