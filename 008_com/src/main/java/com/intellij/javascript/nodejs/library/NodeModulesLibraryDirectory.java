/*
 * Computes and caches which folders of one node_modules directory are indexed as a synthetic
 * library, along with the subfolders and files to leave out and an optional rule that hides
 * JavaScript sources. When a package.json sits beside node_modules, roots come from the
 * dependencies declared there and in child workspace package.json files, plus @types and the
 * dependencies of each @types package. Without one, every child not starting with "." or "_"
 * becomes a root. For each root, test, spec, dot and build folders and surplus entry files are
 * excluded. getLibrary builds the library lazily and invalidateRoots discards it, so roots change
 * only after an invalidation.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.typescript.psi.TypeScriptExcludeUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VFileProperty;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModulesLibraryDirectory {
  private static final Logger LOG = Logger.getInstance(NodeModulesLibraryDirectory.class);

  /**
   * Child names excluded from every root whether or not a package.json exists.
   */
  private static final Set<String> EXCLUDED_NAMES = ContainerUtil.newHashSet(
    "test", "tests", "spec", "specs", "node_modules"
  );
  /**
   * Build output folder names, excluded unless the package's main or jsnext:main points inside
   * them.
   */
  private static final Set<String> BUILD_DIR_NAMES = ContainerUtil.newHashSet("dist", "build", "built");

  /**
   * These four tool packages are filtered by PackageJsonFiles.isDependencyIndexed; any other
   * dependency name is always indexed.
   */
  private static final String TYPESCRIPT_DEPENDENCY = "typescript";
  private static final String ANGULAR_SERVICE_DEPENDENCY = "@angular/language-service";
  private static final String BABEL_DEPENDENCY = "babel-cli";
  private static final String PRETTIER_DEPENDENCY = "prettier";

  /**
   * Suffixes tested with endsWith on the file name, so "index.js.map" and "index.js.flow" match as
   * well as "index.js".
   */
  private static final String[] JS_EXTENSIONS = {".js", ".js.flow", ".js.map"};

  /**
   * When this flag is off, a direct dependency that is a symlink into the project's content roots
   * is not indexed.
   */
  private static final RegistryValue INDEX_DIRECT_DEPS_SYMLINKS = Registry.get("node_modules.index.direct.dependency.symlink");
  private final Project myProject;
  private final VirtualFile myNodeModulesDir;
  private final String myLibraryName;
  /**
   * Counts createLibrary calls since the last invalidateRoots; after the first build the cache is
   * set, so a second call means another thread built at the same time.
   */
  private final AtomicInteger myLibraryCalcCount = new AtomicInteger(0);
  /**
   * volatile so a library built on one thread is seen by others; there is no lock, so racing
   * builds are allowed and the last write stays.
   */
  private volatile SyntheticLibrary myLibrary;

  /**
   * Its node_modules is searched for a dependency that is not found under this directory.
   */
  @Nullable
  private NodeModulesLibraryDirectory myWorkspaceRoot;
  /**
   * Each entry's package.json is merged with the primary one when collecting dependencies.
   */
  private final List<VirtualFile> myChildWorkspaceRoots = ContainerUtil.newArrayList();

  public NodeModulesLibraryDirectory(@NotNull Project project, @NotNull VirtualFile nodeModulesDir, @NotNull String libraryName) {
    myProject = project;
    myNodeModulesDir = nodeModulesDir;
    myLibraryName = libraryName;
  }

  @NotNull
  public VirtualFile getNodeModulesDir() {
    return myNodeModulesDir;
  }

  public boolean isForApplicationSourceCode() {
    return NodeModulesDirectoryManager.isForApplicationSourceCode(myNodeModulesDir);
  }

  void setWorkspaceRoot(@Nullable NodeModulesLibraryDirectory workspaceRoot) {
    myWorkspaceRoot = workspaceRoot;
  }

  @NotNull
  public String getLibraryName() {
    return myLibraryName;
  }

  /**
   * Resetting the counter makes the debug message count builds per cache generation only.
   */
  public void invalidateRoots() {
    myLibrary = null;
    myLibraryCalcCount.set(0);
  }

  @NotNull
  public SyntheticLibrary getLibrary() {
    // Reads the volatile field once, so the null check and the return see the same value even if
    // invalidateRoots runs in between.
    SyntheticLibrary library = myLibrary;
    if (library == null) {
      myLibrary = library = createLibrary();
    }
    return library;
  }

  @NotNull
  private SyntheticLibrary createLibrary() {
    int calcCount = myLibraryCalcCount.incrementAndGet();
    if (calcCount > 1) {
      LOG.debug("Concurrent node_modules roots calculation: " + calcCount);
    }
    return doCreateLibrary();
  }

  @NotNull
  private SyntheticLibrary doCreateLibrary() {
    // An invalid directory yields an empty library, which stays cached like any other until
    // invalidateRoots.
    if (!myNodeModulesDir.isValid()) {
      LOG.warn("Invalid " + myNodeModulesDir.getPath());
      return SyntheticLibrary.newImmutableLibrary(Collections.emptySet());
    }

    List<VirtualFile> roots = new ArrayList<>();
    Set<VirtualFile> excludedRoots = new HashSet<>();
    // Whether this package.json exists decides between dependency-driven roots and the
    // scan-everything heuristic below.
    VirtualFile packageJson = NodeModuleUtil.findPackageJsonByNodeModules(myNodeModulesDir);
    if (packageJson != null && packageJson.isValid()) {
      PackageJsonFiles packageJsonFiles = new PackageJsonFiles(myProject, packageJson, myChildWorkspaceRoots);
      for (VirtualFile root : getIndexableModuleRoots(packageJsonFiles)) {
        roots.add(root);
        collectExcludedRoots(root, excludedRoots);
      }

      // Each parsed package.json, primary and workspace, is handed to the manager after the roots
      // are known.
      NodeModulesDirectoryManager directoryManager = NodeModulesDirectoryManager.getInstance(myProject);
      for (Pair<VirtualFile, PackageJsonData> pair : packageJsonFiles.myList) {
        directoryManager.setProvidedPackageJsonRoots(pair.first, pair.second);
      }
    } else {
      //heuristic: scan all
      VirtualFile[] children = ObjectUtils.notNull(myNodeModulesDir.getChildren(), VirtualFile.EMPTY_ARRAY);
      for (VirtualFile child : children) {
        String name = child.getName();
        if (!name.startsWith(".") && !name.startsWith("_")) {
          roots.add(child);
          collectExcludedRoots(child, excludedRoots);
        }
      }
    }
    // May be null when the feature is off or no package needs its sources hidden.
    Condition<VirtualFile> excludeCondition = getExcludeConditionForJSSources(roots);
    return SyntheticLibrary.newImmutableLibrary(roots, excludedRoots, excludeCondition);
  }

  @NotNull
  private Set<VirtualFile> getIndexableModuleRoots(@NotNull PackageJsonFiles packageJsonFiles) {
    // For dependencies "react" and "prettier", react is always kept while prettier is kept only if
    // some package.json reports it through isDependencyOfAnyTypeExcludeDev.
    Collection<String> indexableDependencies = ContainerUtil.filter(packageJsonFiles.getAllDependencies(), packageJsonFiles::isDependencyIndexed);
    VirtualFile types = myNodeModulesDir.findChild("@types");
    if (types != null && types.isDirectory() && types.isValid()) {
      // Names declared in each @types package's package.json are indexed too, even when the
      // project's own package.json does not list them.
      Set<String> typesDependencies = StreamEx.of(types.getChildren())
                                              .filter(VirtualFile::isValid)
                                              .map(module -> getPackageJsonDataForDependency(findPackageJsonForDependency(module)))
                                              .nonNull()
                                              .flatMap(data -> data.getAllDependencies().stream())
                                              .toSet();

      Set<VirtualFile> result = ContainerUtil.newHashSet();
      result.addAll(toRootFiles(indexableDependencies));
      result.addAll(toRootFiles(typesDependencies));
      // The @types folder itself becomes a root so every typing under it is indexed; the set
      // merges duplicates.
      result.add(types);
      return result;
    }
    return toRootFiles(indexableDependencies);
  }

  @NotNull
  private Set<VirtualFile> toRootFiles(@NotNull Collection<String> dependencies) {
    // Names that cannot be resolved, or resolve to an invalid entry or a plain file, are dropped.
    return StreamEx.of(dependencies).map(this::getRootForDependency)
                   .nonNull().filter(el -> el.isValid() && el.isDirectory()).toSet();
  }

  @Nullable
  private VirtualFile getRootForDependency(@NotNull String dependency) {
    // Scoped names such as "@scope/pkg" are resolved one segment at a time.
    VirtualFile dir = findDescendantFileByRelativePath(myNodeModulesDir, dependency);
    if (dir == null || !dir.isValid() || !dir.isDirectory()) {
      // The workspace lookup is returned as found; toRootFiles later drops it if it is invalid or
      // not a directory.
      return myWorkspaceRoot == null ? null : myWorkspaceRoot.getNodeModulesDir().findFileByRelativePath(dependency);
    }

    boolean index = true;
    // With the flag off, a symlinked dependency whose target is under the project's content roots
    // is skipped; if the target cannot be resolved it is still indexed.
    if (!INDEX_DIRECT_DEPS_SYMLINKS.asBoolean() && dir.is(VFileProperty.SYMLINK)) {
      VirtualFile resolvedDir = dir.getCanonicalFile();
      if (resolvedDir != null) {
        index = !NodeModulesDirectoryManager.getInstance(myProject).isUnderContentRoots(resolvedDir);
      }
    }
    return index ? dir : null;
  }

  @Nullable
  private static VirtualFile findDescendantFileByRelativePath(@NotNull VirtualFile root, @NotNull String relPath) {
    // Trace for "@scope/pkg": the first '/' is at 6, giving "@scope" and offset 7; no later '/'
    // gives "pkg" and offset 11, ending the loop. A missing segment makes result null and stops
    // early.
    int offset = 0;
    VirtualFile result = root;
    while (result != null && offset < relPath.length()) {
      int separatorInd = relPath.indexOf('/', offset + 1);
      if (separatorInd < 0) separatorInd = relPath.length();
      String name = relPath.substring(offset, separatorInd);
      result = result.findChild(name);
      offset = separatorInd + 1;
    }
    // An empty path leaves result equal to root, which is reported as not found rather than as
    // node_modules itself.
    return root.equals(result) ? null : result;
  }

  @Nullable
  private Condition<VirtualFile> getExcludeConditionForJSSources(@NotNull List<? extends VirtualFile> roots) {
    if (!TypeScriptExcludeUtil.isExcludingJSSourcesEnabled()) return null;

    HashSet<VirtualFile> excludeForRoots = ContainerUtil.newHashSet();
    for (VirtualFile root : roots) {
      // collect roots of packages whose JavaScript sources are excluded; @types directories are skipped
      if (NodeModuleUtil.isTypesDir(root)) continue;

      // Roots without a package.json or whose data cannot be read keep their sources.
      VirtualFile packageJson = findPackageJsonForDependency(root);
      if (packageJson == null) continue;

      PackageJsonData dependency = getPackageJsonDataForDependency(packageJson);
      if (dependency == null || !TypeScriptExcludeUtil.arePackageSourcesExcluded(myProject, dependency)) continue;

      excludeForRoots.add(root);
    }

    // nothing to exclude
    if (excludeForRoots.isEmpty()) return null;

    // Set of every root, used by the predicate to find the root that holds a file.
    Set<VirtualFile> rootSet = ContainerUtil.newHashSet(roots);

    final Condition<CharSequence> isExtensionAcceptable = sequence -> {
      for (String ext : JS_EXTENSIONS) {
        if (StringUtil.endsWith(sequence, ext)) {
          return true;
        }
      }
      return false;
    };

    // Only non-directory files with a listed suffix are tested; the walk stops at the nearest
    // enclosing root. For lib/dist/index.js under root lib in excludeForRoots the result is true,
    // and for a file under @types it is false because @types was skipped above.
    return file -> {
      if (file.isDirectory()) {
        return false;
      }
      CharSequence sequence = file.getNameSequence();

      if (!isExtensionAcceptable.value(sequence)) {
        return false;
      }
      VirtualFile parent = file.getParent();
      while (parent != null && !rootSet.contains(parent)) {
        parent = parent.getParent();
      }
      return parent != null && excludeForRoots.contains(parent);
    };
  }

  /**
   * Takes effect only when the library is next built, that is after invalidateRoots if one is
   * already cached.
   */
  void addChildWorkspace(@NotNull VirtualFile childWorkspaceRoot) {
    myChildWorkspaceRoots.add(childWorkspaceRoot);
  }

  private void collectExcludedRoots(@NotNull VirtualFile dependency,
                                    @NotNull Set<? super VirtualFile> excludedRoots) {
    // getChildren may return null here, which is treated as no children.
    VirtualFile[] children = ObjectUtils.notNull(dependency.getChildren(), VirtualFile.EMPTY_ARRAY);
    PackageJsonData dependencyPackageJsonData = getPackageJsonDataForDependency(findPackageJsonForDependency(dependency));
    for (VirtualFile child : children) {
      String name = child.getName();
      // && binds tighter than ||, so a dot-named plain file is kept, while "test" or
      // "node_modules" is excluded whether it is a file or a folder.
      if (StringUtil.startsWith(name, ".") && child.isDirectory() || EXCLUDED_NAMES.contains(name)) {
        excludedRoots.add(child);
      }
      else if (BUILD_DIR_NAMES.contains(name)) {
        // Without package.json data a build folder is always excluded; main "./dist/index.js"
        // keeps dist.
        if (dependencyPackageJsonData == null || !isResolvedInsideFolder(dependencyPackageJsonData, name)) {
          excludedRoots.add(child);
        }
      }
    }
    if (dependencyPackageJsonData != null) {
      collectExcludedAdditionalMainFiles(dependency, dependencyPackageJsonData, excludedRoots);
    }
  }

  private static boolean isResolvedInsideFolder(@NotNull PackageJsonData packageJsonData,
                                                @NotNull String folderName) {
    // jsnext:main is checked first; main is checked only when it differs from it.
    String jsNextMain = packageJsonData.getJsNextMain();
    if (jsNextMain != null && startsWithFolder(jsNextMain, folderName)) {
      return true;
    }
    String main = packageJsonData.getMain();
    if (main != null && !main.equals(jsNextMain) && startsWithFolder(main, folderName)) {
      return true;
    }
    return false;
  }

  private static boolean startsWithFolder(@NotNull String path,
                                          @NotNull String folderName) {
    // "./dist/index.js" with "dist": startInd becomes 2, the name matches, and the char at 6 is
    // '/', so true; "distribution/a.js" fails because the char after "dist" is 'r', and plain
    // "dist" matches by length.
    path = FileUtil.toSystemIndependentName(path);
    int startInd = 0;
    if (path.startsWith("./")) {
      startInd += 2;
    }
    if (StringUtil.startsWith(path, startInd, folderName)) {
      if (folderName.length() + startInd == path.length()) {
        return true;
      }
      return path.charAt(startInd + folderName.length()) == '/';
    }
    return false;
  }

  @Nullable
  private PackageJsonData getPackageJsonDataForDependency(@Nullable VirtualFile dependencyPackageJson) {
    if (dependencyPackageJson == null) {
      return null;
    }
    // Parses the file while ProjectLocator prefers this project for it.
    return ProjectLocator.computeWithPreferredProject(dependencyPackageJson, myProject, () ->
      PackageJsonUtil.getOrCreateData(dependencyPackageJson));
  }

  @Nullable
  private static VirtualFile findPackageJsonForDependency(@NotNull VirtualFile dependency) {
    return PackageJsonUtil.findChildPackageJsonFile(dependency);
  }

  private static void collectExcludedAdditionalMainFiles(@NotNull VirtualFile dependency,
                                                         @NotNull PackageJsonData dependencyPackageJsonData,
                                                         @NotNull Set<? super VirtualFile> excludedRoots) {
    // Only the preferred entry, jsnext:main or else main, stays indexed; other entries resolving
    // to a different file are excluded.
    Collection<String> additionalMainPaths = dependencyPackageJsonData.getAdditionalMains();
    if (additionalMainPaths.isEmpty()) {
      return;
    }

    String preferableMainFile = dependencyPackageJsonData.getJsNextMain();
    if (preferableMainFile == null) {
      preferableMainFile = dependencyPackageJsonData.getMain();
    }
    if (preferableMainFile == null) {
      return;
    }

    VirtualFile defaultFile = NodeModuleSearchUtil.findMainModuleByPath(dependency, preferableMainFile);
    if (defaultFile == null) {
      return;
    }

    // main is a candidate too, so with jsnext:main "es/index.js" and main "lib/index.js" the lib
    // file is excluded unless both resolve to the same file.
    List<String> modules = ContainerUtil.newArrayListWithCapacity(additionalMainPaths.size() + 1);
    String main = dependencyPackageJsonData.getMain();
    if (main != null) {
      modules.add(main);
    }
    modules.addAll(additionalMainPaths);
    for (String mainToExclude : modules) {
      // Skips the preferred entry itself and blank paths.
      if (preferableMainFile.equals(mainToExclude) || StringUtil.isEmptyOrSpaces(mainToExclude)) {
        continue;
      }

      VirtualFile candidateFile = NodeModuleSearchUtil.findMainModuleByPath(dependency, mainToExclude);
      // Directories and entries resolving to the default file are never excluded here.
      if (candidateFile != null && !defaultFile.equals(candidateFile) && !candidateFile.isDirectory()) {
        excludedRoots.add(candidateFile);
      }
    }
  }

  /**
   * Holds parsed package.json data, the primary file first, then one per valid child workspace
   * that has a package.json.
   */
  private static class PackageJsonFiles {
    private final List<Pair<VirtualFile, PackageJsonData>> myList;
    private static final Set<String> DEV_DEPENDENCIES_TO_EXCLUDE =
      ContainerUtil.newHashSet(Arrays.asList(TYPESCRIPT_DEPENDENCY, ANGULAR_SERVICE_DEPENDENCY, BABEL_DEPENDENCY, PRETTIER_DEPENDENCY));

    private PackageJsonFiles(@NotNull Project project,
                             @NotNull VirtualFile packageJson,
                             @NotNull List<VirtualFile> childWorkspaceRoots) {
      List<VirtualFile> packageJsonFiles = ContainerUtil.newArrayListWithCapacity(1 + childWorkspaceRoots.size());
      packageJsonFiles.add(packageJson);
      for (VirtualFile workspaceRoot : childWorkspaceRoots) {
        if (workspaceRoot.isValid()) {
          // Workspaces that are invalid or have no package.json are skipped without notice.
          ContainerUtil.addIfNotNull(packageJsonFiles, PackageJsonUtil.findChildPackageJsonFile(workspaceRoot));
        }
      }
      myList = ContainerUtil.map(packageJsonFiles, file -> {
        PackageJsonData data = ProjectLocator.computeWithPreferredProject(file, project, () -> PackageJsonUtil.getOrCreateData(file));
        return Pair.create(file, data);
      });
    }

    @NotNull
    public Set<String> getAllDependencies() {
      // With a single package.json its set is returned as is, without building a merged copy.
      if (myList.size() == 1) {
        return myList.get(0).second.getAllDependencies();
      }

      Set<String> dependencies = new HashSet<>();
      for (Pair<VirtualFile, PackageJsonData> pair : myList) {
        dependencies.addAll(pair.second.getAllDependencies());
      }
      return dependencies;
    }

    public boolean isDependencyIndexed(@NotNull String dependencyName) {
      if (DEV_DEPENDENCIES_TO_EXCLUDE.contains(dependencyName)) {
        // One package.json reporting it through isDependencyOfAnyTypeExcludeDev is enough to index
        // it.
        for (Pair<VirtualFile, PackageJsonData> pair : myList) {
          if (pair.second.isDependencyOfAnyTypeExcludeDev(dependencyName)) {
            return true;
          }
        }
        return false;
      }
      return true;
    }
  }
}
