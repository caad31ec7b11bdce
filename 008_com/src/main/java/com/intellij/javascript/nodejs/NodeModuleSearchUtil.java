/*
 * Finds Node.js packages for code completion and for resolving required module names. It walks up
 * from a requesting file through each ancestor node_modules directory, then checks resource roots,
 * the supplied node path folders and global folders. Completion results go either into a list,
 * when searching for one name, or into a map keyed by module name, where the first entry for a
 * name is kept. Resolution returns the first hit in that priority order and hands the actual file
 * lookup to NodeModuleDirectorySearchProcessor.PROCESSOR. A file or directory counts as loadable
 * if it has a package.json, an index file, or an extension from FILE_EXTENSIONS_IN_ORDER.
 */
package com.intellij.javascript.nodejs;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.library.NodeModulesDirectoryManager;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.PairProcessor;
import com.intellij.util.PlatformUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaResourceRootType;

public class NodeModuleSearchUtil {

  /**
   * Directory name used both to look up children and to recognise ancestors while climbing in
   * findDependencyRoot.
   */
  private static final String NODE_MODULES = "node_modules";

  /**
   * Public, so other code may rely on this order; canLoadDirectory probes index files in this
   * sequence. A file named x.d.ts reports its extension as "ts", so canLoadFile accepts it through
   * the ".ts" entry rather than ".d.ts".
   */
  public static final String[] FILE_EXTENSIONS_IN_ORDER = {".coffee", ".d.ts", ".ts", ".tsx", ".js", ".jsx", ".json", ".node"};

  private NodeModuleSearchUtil() {
  }

  /**
   * @deprecated Use {@link #findModulesWithName(List, String, VirtualFile, boolean, NodeJsInterpreter)} instead
   */
  @Deprecated
  public static void findModulesWithName(@NotNull List<CompletionModuleInfo> modules,
                                         @NotNull String moduleName,
                                         @Nullable VirtualFile requester,
                                         @Nullable NodeSettings nodeSettings,
                                         boolean includeGloballyInstalled) {
    // Sources are appended in this order with no de-duplication: ancestor node_modules directories
    // first, then the settings' global folders, then the global node_modules directory with a
    // refresh. The same name can therefore appear several times with different module types.
    if (requester != null) {
      findModulesWithNameFromNodeModulesDir(modules, requester, moduleName);
    }
    if (nodeSettings != null) {
      findModulesWithNameInGlobalFolders(modules, moduleName, nodeSettings.getGlobalFolders());
      if (includeGloballyInstalled) {
        VirtualFile globalNodeModulesDir = nodeSettings.getGlobalNodeModulesVirtualDir();
        if (globalNodeModulesDir != null) {
          findModuleWithNameInDirectory(modules, globalNodeModulesDir, ModuleType.GLOBAL_FOLDER, moduleName, true);
        }
      }
    }
  }

  /**
   * Unlike the deprecated overload, this one never reads global folders from settings, and it
   * looks up the global directory without refreshing it because it calls the four-argument
   * overload.
   */
  public static void findModulesWithName(@NotNull List<CompletionModuleInfo> modules,
                                         @NotNull String moduleName,
                                         @Nullable VirtualFile requester,
                                         boolean includeGloballyInstalled,
                                         @Nullable NodeJsInterpreter interpreter) {
    if (requester != null) {
      findModulesWithNameFromNodeModulesDir(modules, requester, moduleName);
    }
    // When the cast yields null, because there is no interpreter or it is not local, the global
    // directory is skipped.
    NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
    if (local != null && includeGloballyInstalled) {
      VirtualFile globalNodeModulesDir = local.getGlobalNodeModulesVirtualDir();
      if (globalNodeModulesDir != null) {
        findModuleWithNameInDirectory(modules, globalNodeModulesDir, ModuleType.GLOBAL_FOLDER, moduleName);
      }
    }
  }

  /**
   * Looks only at the node_modules directory directly under each module content root, plus
   * optionally the second level. It then checks the local interpreter's global directory.
   */
  public static void findModulesByNameInContentRoots(@NotNull List<CompletionModuleInfo> modules,
                                                     @NotNull String moduleName,
                                                     @NotNull Project project,
                                                     boolean includeNodeModulesOfSecondLevel,
                                                     @Nullable NodeJsInterpreter interpreter) {
    // Runs under a read action because it iterates project modules and reads the virtual file
    // system.
    ReadAction.run(() -> {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
          VirtualFile nodeModulesDir = contentRoot.findChild(NODE_MODULES);
          if (isDirectory(nodeModulesDir)) {
            if (includeNodeModulesOfSecondLevel) {
              findModulesByNameInNodeModulesOfFirstAndSecondsLevels(modules, nodeModulesDir, moduleName);
            }
            else {
              findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, moduleName);
            }
          }
        }
      }
      // The global directory is searched here whenever the interpreter is local; there is no flag
      // to turn this off, unlike findModulesWithName.
      NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
      if (local != null) {
        VirtualFile globalNodeModulesDir = local.getGlobalNodeModulesVirtualDir();
        if (globalNodeModulesDir != null) {
          findModuleWithNameInDirectory(modules, globalNodeModulesDir, ModuleType.GLOBAL_FOLDER, moduleName, true);
        }
      }
    });
  }

  /**
   * The processor always returns true, so every ancestor node_modules directory up to the file
   * system root is searched. A null project places no content-root limit on the climb.
   */
  private static void findModulesWithNameFromNodeModulesDir(@NotNull List<CompletionModuleInfo> modules,
                                                            @NotNull VirtualFile requester,
                                                            @NotNull String moduleName) {
    processUpNodeModulesDirs(null, requester, nodeModulesDir -> {
      findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, moduleName);
      return true;
    });
  }

  private static void findModulesWithNameInGlobalFolders(@NotNull List<CompletionModuleInfo> modules,
                                                         @NotNull String moduleName,
                                                         @NotNull List<VirtualFile> globalFolders) {
    // Folders that are invalid or are not directories are skipped silently.
    for (VirtualFile dir : globalFolders) {
      if (dir.isValid() && dir.isDirectory()) {
        findModuleWithNameInDirectory(modules, dir, ModuleType.GLOBAL_FOLDER, moduleName, true);
      }
    }
  }

  private static void findModulesByNameInNodeModulesOfFirstAndSecondsLevels(@NotNull List<CompletionModuleInfo> modules,
                                                                            @NotNull VirtualFile firstLevelNodeModulesDir,
                                                                            @NotNull String moduleName) {
    for (VirtualFile moduleDir : firstLevelNodeModulesDir.getChildren()) {
      if (moduleDir.isDirectory()) {
        String name = moduleDir.getName();
        if (moduleName.equals(name) && canLoadDirectory(moduleDir)) {
          modules.add(new CompletionModuleInfo(name, moduleDir, ModuleType.NODE_MODULES_DIR));
        }
        VirtualFile secondLevelNodeModulesDir = moduleDir.findChild(NODE_MODULES);
        if (isDirectory(secondLevelNodeModulesDir)) {
          VirtualFile secondLevelModuleDir = secondLevelNodeModulesDir.findChild(moduleName);
          if (isDirectory(secondLevelModuleDir) && canLoadDirectory(secondLevelModuleDir)) {
            modules.add(new CompletionModuleInfo(moduleName, secondLevelModuleDir, ModuleType.NODE_MODULES_DIR));
          }
        }
      }
    }
  }

  /**
   * Same lookup without the refresh fallback.
   */
  public static boolean findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules,
                                                      @NotNull VirtualFile dir,
                                                      @NotNull ModuleType moduleType,
                                                      @NotNull String moduleName) {
    return findModuleWithNameInDirectory(modules, dir, moduleType, moduleName, false);
  }

  public static boolean findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules,
                                                      @NotNull VirtualFile dir,
                                                      @NotNull ModuleType moduleType,
                                                      @NotNull String moduleName,
                                                      boolean withRefresh) {
    VirtualFile file = dir.findFileByRelativePath(moduleName);
    if (withRefresh && file == null && dir instanceof NewVirtualFile && ApplicationManager.getApplication().isDispatchThread()) {
      file = ((NewVirtualFile)dir).refreshAndFindChild(moduleName);
    }
    if (file != null) {
      boolean ok = canLoad(file);
      if (ok) {
        String name;
        if (file.isDirectory()) {
          name = file.getName();
        }
        else {
          name = file.getNameWithoutExtension();
        }
        modules.add(new CompletionModuleInfo(name, file, moduleType));
        return true;
      }
    }
    return false;
  }

  /**
   * Fills the caller's map in priority order: ancestor node_modules, then resource roots, then
   * global folders. Names already present are never replaced, so nearer sources shadow farther
   * ones. The result is the values view of the same map.
   */
  @NotNull
  public static Collection<CompletionModuleInfo> collectVisibleNodeModules(@NotNull Map<String, CompletionModuleInfo> modules,
                                                                           @NotNull Project project,
                                                                           @Nullable VirtualFile requester,
                                                                           @Nullable NodeSettings nodeSettings) {
    if (requester != null) {
      collectModulesFromNodeModulesDir(modules, project, requester);
    }
    if (requester != null) {
      collectModulesFromResourceRoots(modules, project, requester);
    }
    if (nodeSettings != null) {
      collectModulesFromGlobalFolders(modules, nodeSettings.getGlobalFolders());
    }
    return modules.values();
  }

  /**
   * Web resource directories are scanned first, then the Java resource roots of the requester's
   * module; both use the RESOURCE_ROOT type.
   */
  private static void collectModulesFromResourceRoots(@NotNull Map<String, CompletionModuleInfo> modules,
                                                      @NotNull Project project,
                                                      @Nullable VirtualFile requester) {
    WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(project);
    if (pathsConfiguration != null) {
      List<VirtualFile> directories = pathsConfiguration.getResourceDirectories();
      collectModulesInDirectories(directories, modules, ModuleType.RESOURCE_ROOT);
    }
    if (requester != null) {
      List<VirtualFile> resourceRoots = getJavaResourceRoots(project, requester);
      collectModulesInDirectories(resourceRoots, modules, ModuleType.RESOURCE_ROOT);
    }
  }

  /**
   * The dependency set is shared across the whole upward walk. The package.json at each level adds
   * its dependencies before the node_modules beside it is collected, so each node_modules is
   * filtered by the dependencies declared at its own level and every level below. While the set is
   * still empty, a node_modules handled in dependency mode contributes nothing.
   */
  private static void collectModulesFromNodeModulesDir(@NotNull Map<String, CompletionModuleInfo> modules,
                                                       @NotNull Project project,
                                                       @NotNull VirtualFile requester) {
    Set<String> dependencies = new HashSet<>();
    processUpNodeModulesDirsAndPackageJsonFiles(project, requester, true, (nodeModulesDir, packageJsonFile) -> {
      if (packageJsonFile != null) {
        dependencies.addAll(PackageJsonData.getOrCreate(packageJsonFile).getAllDependencies());
      }
      if (nodeModulesDir != null) {
        collectModulesInDirectory(nodeModulesDir, modules, ModuleType.NODE_MODULES_DIR, dependencies);
      }
      return true;
    });
  }

  /**
   * Passing null lets collectModulesInDirectory read dependencies from the folder's own
   * package.json, if it takes that branch.
   */
  private static void collectModulesFromGlobalFolders(@NotNull Map<String, CompletionModuleInfo> modules,
                                                      @NotNull List<VirtualFile> globalFolders) {
    for (VirtualFile dir : globalFolders) {
      if (dir.isValid() && dir.isDirectory()) {
        collectModulesInDirectory(dir, modules, ModuleType.GLOBAL_FOLDER, null);
      }
    }
  }

  private static void collectModulesInDirectories(@NotNull List<VirtualFile> directories,
                                                  @NotNull Map<String, CompletionModuleInfo> modules,
                                                  @NotNull ModuleType moduleType) {
    for (VirtualFile directory : directories) {
      if (directory.isDirectory() && directory.isValid()) {
        collectModulesInDirectory(directory, modules, moduleType, null);
      }
    }
  }

  private static void collectModulesInDirectory(@NotNull VirtualFile dir,
                                                @NotNull Map<String, CompletionModuleInfo> modules,
                                                @NotNull ModuleType moduleType,
                                                @Nullable Set<String> dependencies) {
    if (NodeModulesDirectoryManager.isNodeModulesDir(dir)) {
      VirtualFile packageJson = NodeModuleUtil.findPackageJsonByNodeModules(dir);
      if (packageJson != null && packageJson.isValid()) {
        if (dependencies == null) {
          dependencies = PackageJsonData.getOrCreate(packageJson).getAllDependencies();
        }
        for (String dependency : dependencies) {
          // A relative path lookup, so a scoped dependency such as "@a/b" resolves to the nested
          // directory.
          VirtualFile moduleDir = dir.findFileByRelativePath(dependency);
          if (moduleDir != null && moduleDir.isDirectory() && moduleDir.isValid() && !modules.containsKey(dependency)) {
            modules.put(dependency, new CompletionModuleInfo(dependency, moduleDir, moduleType));
          }
        }
        return;
      }
    }
    for (VirtualFile child : VfsUtil.getChildren(dir)) {
      String childName = child.getName();
      if (isScopeDir(child)) {
        for (VirtualFile grandChild : child.getChildren()) {
          if (canLoad(grandChild)) {
            String moduleName = childName + '/' + getModuleName(grandChild);
            if (!modules.containsKey(moduleName)) {
              modules.put(moduleName, new CompletionModuleInfo(moduleName, grandChild, moduleType));
            }
          }
        }
      }
      else if (canLoad(child)) {
        String moduleName = getModuleName(child);
        if (!modules.containsKey(moduleName)) {
          modules.put(moduleName, new CompletionModuleInfo(moduleName, child, moduleType));
        }
      }
    }
  }

  /**
   * Directories keep their full name; files drop their extension.
   */
  private static String getModuleName(@NotNull VirtualFile fileOrDir) {
    return fileOrDir.isDirectory() ? fileOrDir.getName() : fileOrDir.getNameWithoutExtension();
  }

  /**
   * Directories need a package.json or an index file, while plain files need a known extension.
   */
  private static boolean canLoad(@NotNull VirtualFile fileOrDir) {
    if (fileOrDir.isDirectory()) {
      return canLoadDirectory(fileOrDir);
    }
    return canLoadFile(fileOrDir);
  }

  /**
   * Files without an extension, such as "Makefile", are rejected.
   */
  public static boolean canLoadFile(@NotNull VirtualFile file) {
    String ext = file.getExtension();
    if (ext == null) {
      return false;
    }
    // For "a.js" the extension is "js": ".js" ends with it and 2 + 1 == 3, so it matches. An
    // extension of "s" would also pass the endsWith test, but 1 + 1 != 3 rejects it.
    for (String expectedExt : FILE_EXTENSIONS_IN_ORDER) {
      // matches only when the known extension is exactly "." + ext
      if (expectedExt.endsWith(ext) && ext.length() + 1 == expectedExt.length()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Any valid package.json file is enough, whatever it contains. Otherwise the first index.<ext>
   * file found in extension order decides; for example, a directory holding only index.tsx is
   * loadable.
   */
  public static boolean canLoadDirectory(@NotNull VirtualFile dir) {
    VirtualFile packageJson = dir.findChild("package.json");
    if (isFile(packageJson)) {
      return true;
    }
    for (String ext : FILE_EXTENSIONS_IN_ORDER) {
      VirtualFile child = dir.findChild("index" + ext);
      if (isFile(child)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tries sources in a fixed order and stops at the first non-null result: ancestor node_modules,
   * then resource roots (only when respectResourceRoots is set and a project is given), then
   * nodePathFolders, then the settings' global folders. Returns null if every source misses.
   */
  @Nullable
  public static ResolvedModuleInfo resolveModule(@NotNull String requiredModuleName,
                                                 @Nullable VirtualFile requester,
                                                 @Nullable NodeSettings nodeSettings,
                                                 @NotNull List<VirtualFile> nodePathFolders,
                                                 boolean respectResourceRoots,
                                                 @Nullable Project project) {
    ResolvedModuleInfo info = null;
    if (requester != null) {
      info = resolveModuleFromNodeModulesDir(requester, requiredModuleName, NodeModuleDirectorySearchProcessor.PROCESSOR);
    }
    if (info == null && respectResourceRoots && project != null) {
      info = resolveModuleFromResourceRoots(project, requiredModuleName, requester);
    }
    if (info == null) {
      info = resolveModuleFromGlobalFolders(requiredModuleName, nodePathFolders);
    }
    if (info == null && nodeSettings != null) {
      info = resolveModuleFromGlobalFolders(requiredModuleName, nodeSettings.getGlobalFolders());
    }
    return info;
  }

  /**
   * Climbs from the requester and stops at the first node_modules directory where the supplied
   * processor resolves the name, so the nearest match wins. No project is passed, so the climb is
   * bounded only by the file system root.
   */
  @Nullable
  public static ResolvedModuleInfo resolveModuleFromNodeModulesDir(@NotNull VirtualFile requester,
                                                                   @NotNull String requiredModuleName,
                                                                   @NotNull NodeModuleDirectorySearchProcessor processor) {
    // The Ref carries the result out of the lambda and stays empty when nothing resolves, which
    // makes the method return null.
    Ref<ResolvedModuleInfo> resolveRef = Ref.create();
    processUpNodeModulesDirs(null, requester, nodeModulesDir -> {
      ResolvedModuleInfo info = processor.doResolveModule(null, ModuleType.NODE_MODULES_DIR, nodeModulesDir, requiredModuleName, true, true);
      if (info != null) {
        resolveRef.set(info);
        return false;
      }
      return true;
    });
    return resolveRef.get();
  }

  /**
   * Web resource directories take precedence; the Java resource roots of the requester's module
   * are tried only if they miss.
   */
  @Nullable
  private static ResolvedModuleInfo resolveModuleFromResourceRoots(@NotNull Project project,
                                                                   @NotNull String requiredModuleName,
                                                                   @Nullable VirtualFile requester) {
    WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(project);
    ResolvedModuleInfo info = null;
    if (pathsConfiguration != null) {
      List<VirtualFile> directories = pathsConfiguration.getResourceDirectories();
      info = resolveModuleInResourceRoots(requiredModuleName, directories);
    }
    if (info == null && requester != null) {
      List<VirtualFile> resourceRoots = getJavaResourceRoots(project, requester);
      info = resolveModuleInResourceRoots(requiredModuleName, resourceRoots);
    }
    return info;
  }

  /**
   * Returns an empty list unless PlatformUtils.isIdeaUltimate() holds and the requester belongs to
   * a module. Otherwise it returns that module's source roots of the Java resource type.
   */
  @NotNull
  private static List<VirtualFile> getJavaResourceRoots(@NotNull Project project, @NotNull VirtualFile requester) {
    if (!PlatformUtils.isIdeaUltimate()) {
      return Collections.emptyList();
    }
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    Module module = index.getModuleForFile(requester, false);
    if (module == null) {
      return Collections.emptyList();
    }
    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    return moduleRootManager.getSourceRoots(JavaResourceRootType.RESOURCE);
  }

  @Nullable
  private static ResolvedModuleInfo resolveModuleInResourceRoots(@NotNull String requiredModuleName,
                                                                 @NotNull List<VirtualFile> resourceRoots) {
    if (resourceRoots.isEmpty()) {
      return null;
    }
    // Roots are tried in list order and the first resolution wins.
    for (VirtualFile rootDir : resourceRoots) {
      ResolvedModuleInfo info = doResolveModule(null, ModuleType.RESOURCE_ROOT, rootDir, requiredModuleName, true, true);
      if (info != null) {
        return info;
      }
    }
    return null;
  }

  /**
   * Because package.json files are not requested, the pair processor is called only when a
   * node_modules directory exists, so requireNonNull cannot fail here. The walk stops as soon as
   * the caller's processor returns false.
   */
  public static void processUpNodeModulesDirs(@Nullable Project project,
                                              @NotNull VirtualFile requester,
                                              @NotNull Processor<? super VirtualFile> nodeModulesDirProcessor) {
    processUpNodeModulesDirsAndPackageJsonFiles(project, requester, false, (nodeModulesDir, packageJsonFile) ->
      nodeModulesDirProcessor.process(Objects.requireNonNull(nodeModulesDir)));
  }

  /**
   * Starts at the requester itself if it is a directory, otherwise at its parent. At each level it
   * looks for a node_modules child and, optionally, a package.json child, and calls the processor
   * only when at least one exists. For /p/src/a.js with /p/node_modules and /p/package.json,
   * /p/src is skipped, the processor receives both children of /p, and the climb continues to /
   * unless the processor returns false.
   */
  private static void processUpNodeModulesDirsAndPackageJsonFiles(@Nullable Project project,
                                                                  @NotNull VirtualFile requester,
                                                                  boolean includePackageJsonFiles,
                                                                  @NotNull PairProcessor<VirtualFile/* node_modules dir */, VirtualFile/* package.json file */> processor) {
    VirtualFile dir = requester.isDirectory() ? requester : requester.getParent();
    ProjectFileIndex index = project == null ? null : ProjectFileIndex.getInstance(project);
    // With a project, the climb stops at the first directory outside the project content. Without
    // one, it runs to the file system root.
    while (dir != null && (index == null || index.getContentRootForFile(dir, false) != null)) {
      VirtualFile nodeModulesDir = NodeModuleUtil.findChildNodeModulesDir(dir);
      VirtualFile packageJsonFile = includePackageJsonFiles ? PackageJsonUtil.findChildPackageJsonFile(dir) : null;
      if (nodeModulesDir != null || packageJsonFile != null) {
        boolean continueIteration = processor.process(nodeModulesDir, packageJsonFile);
        if (!continueIteration) {
          break;
        }
      }
      dir = dir.getParent();
    }
  }
  
  /**
   * Invalid or non-directory folders are skipped, and the first folder that resolves the name
   * wins.
   */
  @Nullable
  private static ResolvedModuleInfo resolveModuleFromGlobalFolders(@NotNull String requiredModuleName,
                                                                   @NotNull List<VirtualFile> globalFolders) {
    for (VirtualFile dir : globalFolders) {
      if (dir.isValid() && dir.isDirectory()) {
        ResolvedModuleInfo info = doResolveModule(null, ModuleType.GLOBAL_FOLDER, dir, requiredModuleName, true, true);
        if (info != null) {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * Resolves the name relative to baseDir only, tagged as EXACT_PATH, with no upward search.
   */
  @Nullable
  public static ResolvedModuleInfo resolveModuleByExactPath(@NotNull final VirtualFile baseDir,
                                                            @NotNull final String requiredModuleName) {
    return doResolveModule(null, ModuleType.EXACT_PATH, baseDir, requiredModuleName, true, true);
  }

  /**
   * A thin delegate to the shared PROCESSOR. Unlike resolveModuleFromNodeModulesDir, callers
   * cannot supply a different processor here.
   */
  @Nullable
  private static ResolvedModuleInfo doResolveModule(@Nullable VirtualFile moduleSourceRoot,
                                                    @NotNull ModuleType type,
                                                    @NotNull VirtualFile baseDir,
                                                    @NotNull String requiredModuleName,
                                                    boolean resolveDirectory,
                                                    boolean respectPackageJson) {
    return NodeModuleDirectorySearchProcessor.PROCESSOR.doResolveModule(moduleSourceRoot,
                                                                        type,
                                                                        baseDir,
                                                                        requiredModuleName,
                                                                        resolveDirectory,
                                                                        respectPackageJson);
  }

  /**
   * The boolean is true only when package.json's main or jsnext main entry points at an existing
   * file. If package.json is missing or neither entry resolves, it falls back to index.js, then
   * index.node, puts the same file, possibly null, in both slots, and reports false.
   * ModuleMainFiles takes the jsnext file first.
   */
  @NotNull
  public static Pair<Boolean /* package.json */, ModuleMainFiles> findMainModuleInPackage(@NotNull VirtualFile dir) {
    VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(dir);
    if (packageJson != null) {
      PackageJsonData data = PackageJsonUtil.getOrCreateData(packageJson);
      VirtualFile mainModule = findMainModuleByPath(dir, data.getMain());
      VirtualFile mainJsNextModule = findMainModuleByPath(dir, data.getJsNextMain());
      if (mainModule != null || mainJsNextModule != null) {
        return Pair.create(true, new ModuleMainFiles(mainJsNextModule, mainModule));
      }
    }
    VirtualFile candidate = dir.findChild("index.js");
    if (candidate == null) {
      candidate = dir.findChild("index.node");
    }
    return Pair.create(false, new ModuleMainFiles(candidate, candidate));
  }

  /**
   * For main "./lib/index", the leading "./" is stripped and the path splits into ["lib",
   * "index"]. It looks up lib/index, then lib/index.js, then lib/index.node. The extension retries
   * happen only when the last segment contains no dot, so "index.min" is not retried, and only .js
   * and .node are tried. A null main yields null.
   */
  @Nullable
  public static VirtualFile findMainModuleByPath(@NotNull VirtualFile dir,
                                          @Nullable String main) {
    if (main != null) {
      main = main.startsWith("./") ? main.substring(2) : main;
      String[] parts = main.split("/");
      VirtualFile file = VfsUtil.findRelativeFile(dir, parts);
      if (file == null && parts.length > 0 && !parts[parts.length - 1].contains(".")) {
        String withoutExtension = parts[parts.length - 1];
        parts[parts.length - 1] = withoutExtension + ".js";
        file = VfsUtil.findRelativeFile(dir, parts);
        if (file == null) {
          parts[parts.length - 1] = withoutExtension + ".node";
          file = VfsUtil.findRelativeFile(dir, parts);
        }
      }
      return file;
    }
    return null;
  }

  /**
   * Returns an empty list when the file has no PSI. The result is cached on the PSI file and
   * invalidated together with the JS type invalidation dependency.
   */
  @NotNull
  public static Collection<VirtualFile> getCommonJSReExportForModule(@NotNull Project project,
                                                                     @NotNull VirtualFile mainModule) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(mainModule);
    if (psiFile == null) {
      return ContainerUtil.emptyList();
    }

    return CachedValuesManager.getCachedValue(psiFile, () -> {
      // An empty or missing re-export string caches an empty list.
      String export = CommonJSUtil.getCommonJSReExport(psiFile);
      if (StringUtil.isEmpty(export)) {
        return CachedValueProvider.Result.create(ContainerUtil.emptyList(), JSTypeUtils.getTypeInvalidationDependency());
      }
      Collection<PsiElement> resolved = JSFileReferencesUtil.resolveModuleReference(psiFile, export);
      // Resolved elements that have no virtual file are dropped.
      List<VirtualFile> files = StreamEx.of(resolved).map(el -> PsiUtilCore.getVirtualFile(el)).nonNull().toList();
      return CachedValueProvider.Result.create(files, JSTypeUtils.getTypeInvalidationDependency());
    });
  }

  /**
   * Null-safe, and it also requires the file to be valid, so stale handles count as absent.
   */
  @Contract(value = "null -> false", pure = true)
  static boolean isFile(@Nullable VirtualFile file) {
    return file != null && file.isValid() && !file.isDirectory();
  }

  /**
   * Same checks as isFile, but it requires a directory.
   */
  @Contract(value = "null -> false", pure = true)
  private static boolean isDirectory(@Nullable VirtualFile dir) {
    return dir != null && dir.isValid() && dir.isDirectory();
  }

  @Nullable
  public static VirtualFile findAncestorNodeModulesDir(@NotNull final VirtualFile fileOrDir) {
    return JSLibraryUtil.findAncestorLibraryDir(fileOrDir, NODE_MODULES);
  }

  @Nullable
  public static VirtualFile findDependencyRoot(@NotNull VirtualFile fileOrDir) {
    VirtualFile pkg = fileOrDir;
    VirtualFile scope = fileOrDir;
    while (scope != null) {
      VirtualFile parent = scope.getParent();
      if (parent != null && parent.isDirectory() && StringUtil.equals(NODE_MODULES, parent.getNameSequence())) {
        return isScopeDir(scope) ? pkg : scope;
      }
      pkg = scope;
      scope = parent;
    }
    return null;
  }

  /**
   * A directory whose name starts with '@'; a file with such a name does not count.
   */
  public static boolean isScopeDir(@Nullable VirtualFile dir) {
    return dir != null && dir.isDirectory() && isScopeDirName(dir.getNameSequence());
  }

  public static boolean isScopeDirName(@NotNull CharSequence dirName) {
    return StringUtil.startsWithChar(dirName, '@');
  }

  @Contract(value = "null -> false", pure = true)
  public static boolean isScopedPackageName(@Nullable String packageName) {
    return packageName != null && StringUtil.startsWithChar(packageName, '@') && StringUtil.containsChar(packageName, '/');
  }

  @Nullable
  public static String getScopeByPackageName(@NotNull String packageName) {
    if (StringUtil.startsWithChar(packageName, '@')) {
      int slashInd = packageName.indexOf('/', 1);
      if (slashInd > 0) {
        return packageName.substring(0, slashInd);
      }
    }
    return null;
  }

  /**
   * Only names starting with "/", "./" or "../" count. A bare "." or "..", or a package name such
   * as "lodash", does not.
   */
  public static boolean isFileModuleRequired(@NotNull String requiredModuleName) {
    return requiredModuleName.startsWith("/")
           || requiredModuleName.startsWith("./")
           || requiredModuleName.startsWith("../");
  }

  /**
   * Holds the two entry files found by findMainModuleInPackage; either may be null. The
   * constructor takes the jsnext file before the main file.
   */
  public static class ModuleMainFiles {
    @Nullable private final VirtualFile myMain;
    @Nullable private final VirtualFile myJsNextMain;

    public ModuleMainFiles(@Nullable VirtualFile jsNextMain, @Nullable VirtualFile main) {
      myMain = main;
      myJsNextMain = jsNextMain;
    }

    @Nullable
    public VirtualFile getMain() {
      return myMain;
    }

    @Nullable
    public VirtualFile getJsNextMain() {
      return myJsNextMain;
    }

    @NotNull
    public Collection<VirtualFile> getFiles() {
      // The jsnext file comes first and nulls are dropped. In the index-file fallback both slots
      // hold the same file, so it appears twice.
      return StreamEx.of(myJsNextMain, myMain).nonNull().toList();
    }
  }
}
