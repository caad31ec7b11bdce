/*
 * Decides which files a TypeScript file in the project may see, based on the tsconfig files found
 * in project scope, the import graphs built from them and the library file ids. The list of config
 * files is a cached value sorted by name. Each time that list is rebuilt, the shared modification
 * tracker is bumped and the library updater and change listeners are told. getFilterId turns a
 * scope file into a predicate over file ids. isAccessible memoizes that answer for each pair of
 * file ids until type-invalidation dependencies change.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.modules.TypeScriptNodeReference;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptConfigGraphCache;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Function;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigServiceImpl implements TypeScriptConfigService {
  /**
   * Returns null for files that look like library files, so configs inside libraries are parsed to
   * null and later dropped by getConfigs.
   */
  private final static Function<PsiFile, TypeScriptConfig> MAP_TO_CONFIG = psiFile -> {
    if (JSLibraryUtil.isProbableLibraryFile(psiFile.getVirtualFile())) {
      return null;
    }
    return TypeScriptConfigBase.getConfig(psiFile);
  };

  private static final TypeScriptImportGraph[] EMPTY_GRAPH_ARRAY = new TypeScriptImportGraph[0];
  @NotNull private final Project myProject;
  @NotNull
  private final CachedValue<List<VirtualFile>> myConfigs;
  /**
   * Outer key is the scope file id and inner key is the referenced file id. The outer map holds
   * soft values, and the whole map is rebuilt when the type-invalidation dependency changes.
   */
  private final CachedValue<ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>>> myFilesMappings;
  /**
   * Incremented once per rebuild of the config file list, so its count changes whenever the set of
   * configs may have changed.
   */
  private final SimpleModificationTracker myVirtualConfigFilesTracker = new SimpleModificationTracker();
  @Nullable private final TypeScriptConfigLibraryUpdater myUpdater;
  @NotNull private final TypeScriptConfigGraphCache myConfigGraphCache;
  /**
   * A copy-on-write list, so afterUpdate iterates over a snapshot even if a listener is added at
   * the same time.
   */
  private final Collection<TypeScriptConfigsChangedListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  @NotNull private final PsiManager myManager;
  private TypeScriptLibraryProvider myLibraryProvider;

  public TypeScriptConfigServiceImpl(@NotNull Project project,
                                     @Nullable TypeScriptConfigLibraryUpdater updater,
                                     @NotNull PsiManager manager,
                                     @NotNull TypeScriptLibraryProvider libraryProvider,
                                     @NotNull TypeScriptConfigGraphCache configGraphCache) {
    myProject = project;
    myUpdater = updater;
    myConfigGraphCache = configGraphCache;
    myManager = manager;
    myLibraryProvider = libraryProvider;

    // The list is recomputed after any VFS structure change or a change to any found config file.
    // Because beforeUpdate and afterUpdate run inside this computation, every rebuild bumps the
    // tracker and notifies the updater and listeners.
    CachedValueProvider<List<VirtualFile>> configsProvider = () -> ReadAction.compute(() -> {
      beforeUpdate();
      Collection<VirtualFile> virtualFiles = FileTypeIndex.getFiles(TypeScriptConfigFileType.INSTANCE,
                                                                    GlobalSearchScope.projectScope(myProject));
      Collection<Object> depends = ContainerUtil.newHashSet(virtualFiles.size() + 1);
      depends.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      ContainerUtil.addAll(depends, virtualFiles);
      afterUpdate(virtualFiles);

      // Sorted by file name only, so two tsconfig.json files in different folders keep whatever
      // relative order the stream's stable sort gives them.
      List<VirtualFile> files = StreamEx.of(virtualFiles).sorted(Comparator.comparing(el -> el.getName())).toList();
      return CachedValueProvider.Result.create(files, depends);
    });
    myConfigs = CachedValuesManager.getManager(myProject).createCachedValue(configsProvider, false);
    myFilesMappings = CachedValuesManager.getManager(myProject).createCachedValue(
      () -> CachedValueProvider.Result.create(ContainerUtil.createConcurrentIntObjectSoftValueMap(),
                                              JSTypeUtils.getTypeInvalidationDependency()), false);
  }

  private void addAdditionalDepsForConfig(@NotNull TypeScriptConfig config, @NotNull Collection<Object> depends) {
    VirtualFile virtualFile = config.getConfigFile();
    for (VirtualFile file : config.getDependencies()) {
      // The config file itself is skipped because parseConfigFile already adds its PsiFile as a
      // dependency.
      if (file.equals(virtualFile)) continue;
      PsiFile psiFile = myManager.findFile(file);
      // A PsiFile is preferred when one exists, so the cached config also drops on PSI changes.
      // Otherwise the virtual file is tracked.
      depends.add(psiFile != null ? psiFile : file);
    }
  }


  private void beforeUpdate() {
    myVirtualConfigFilesTracker.incModificationCount();
  }

  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referenced) {
    // A file can always see itself, even in dumb mode and before any lookup.
    if (scope.equals(referenced)) {
      return true;
    }

    // In dumb mode, indices are unavailable and everything is reported accessible. That result is
    // not cached.
    if (isEnabled() && !DumbService.isDumb(myProject)) {
      if (scope instanceof VirtualFileWithId && referenced instanceof VirtualFileWithId) {
        ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>> filesRefsMap = myFilesMappings.getValue();
        int scopeId = ((VirtualFileWithId)scope).getId();
        ConcurrentIntObjectMap<Boolean> scopeFileMap = filesRefsMap.get(scopeId);
        if (scopeFileMap == null) {
          scopeFileMap = ContainerUtil.createConcurrentIntObjectMap();
          // putIfAbsent makes sure only one inner map per scope id is kept. If another thread got
          // there first, its map is used instead of ours.
          ConcurrentIntObjectMap<Boolean> prevValue = filesRefsMap.putIfAbsent(scopeId, scopeFileMap);
          if (prevValue != null) {
            scopeFileMap = prevValue;
          }
        }
        int refId = ((VirtualFileWithId)referenced).getId();
        Boolean value = scopeFileMap.get(refId);
        if (value == null) {
          value = isAccessibleImpl(scope, referenced);
          scopeFileMap.put(refId, value);
        }
        return value;
      }
      // Files without a persistent id cannot be keys in the maps, so their answer is recomputed on
      // every call.
      return isAccessibleImpl(scope, referenced);
    }
    return true;
  }

  @Override
  public @NotNull Condition<VirtualFile> getAccessScope(@NotNull VirtualFile scope) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (DumbService.isDumb(myProject)) {
      // Unlike isAccessible, which returns true in dumb mode, this rejects every file.
      return Conditions.alwaysFalse();
    }
    else {
      IntPredicate filterId = getFilterId(scope);
      return given -> filterId.contains(TypeScriptImportGraph.getFileId(given));
    }
  }

  @Override
  public @NotNull IntPredicate getFilterId(@NotNull VirtualFile scope) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (DumbService.isDumb(myProject)) {
      return el -> false;
    }
    int currentFileId = TypeScriptImportGraph.getFileId(scope);

    // The checks run in order: the ids from getLibrariesIds(true), then the ids from
    // getLibrariesIds(false), then the config graphs. A scope inside either library set can only
    // see files of that same set.
    TIntHashSet ids = myLibraryProvider.getLibrariesIds(true);
    if (ids.contains(currentFileId)) {
      return ids::contains;
    }

    TIntHashSet customIds = myLibraryProvider.getLibrariesIds(false);
    if (customIds.contains(currentFileId)) {
      return customIds::contains;
    }

    Collection<VirtualFile> configFiles = getConfigFiles();
    if (configFiles.isEmpty()) {
      // With no config files at all, nothing is filtered out.
      return el -> true;
    }

    TIntHashSet libraries = myLibraryProvider.getEffectiveLibrariesIds();
    TypeScriptImportGraph[] graphs = getPreferableIncludeParentGraphs(scope, configFiles);
    // An empty array from the preferable lookup means no nearest config's graph includes the
    // scope. A scope under a node_modules folder then uses its own graph. Any other scope uses
    // every config graph that contains it.
    if (graphs.length == 0) {
      VirtualFile topDirectory = JSLibraryUtil.getLibraryFolder(scope, "node_modules");
      graphs = topDirectory != null ? new TypeScriptImportGraph[]{myConfigGraphCache.getGraph(scope)} : getIncludeGraphs(scope);
    }
    TypeScriptImportGraph[] finalGraphs = graphs;
    // An id is accepted if it is an effective library id or if any chosen graph holds it. If no
    // graph was found, only library ids pass.
    return id -> {
      if (libraries.contains(id)) {
        return true;
      }
      for (TypeScriptImportGraph graph : finalGraphs) {
        if (graph.containsId(id)) {
          return true;
        }
      }

      return false;
    };
  }

  private boolean isAccessibleImpl(@NotNull VirtualFile scope, @NotNull VirtualFile file) {
    return getAccessScope(scope).value(file);
  }

  @Nullable
  @Override
  public TypeScriptConfig getPreferableConfig(@NotNull VirtualFile scopeFile) {
    // configs is a mutable copy that shrinks as candidates are rejected, while files keeps the
    // full list for the first lookup.
    Collection<VirtualFile> configs = ContainerUtil.newArrayList(getConfigFiles());
    List<VirtualFile> files = getConfigFiles();
    Collection<? extends VirtualFile> preferableConfigs = TypeScriptConfigUtil.getNearestParentConfigFiles(scopeFile, files);

    // Each round tries the current candidates in order and returns the first parsed config whose
    // graph includes the scope. Rejected candidates are removed, and the nearest parents are
    // recomputed from what remains. When no nearest parent is left, all remaining configs are
    // tried at once. For example, with 3 configs where the single nearest one fails, 2 remain for
    // the next round. If those also fail and are not nearest parents, the next round empties the
    // list and the method returns null.
    while (!preferableConfigs.isEmpty()) {
      Optional<? extends TypeScriptConfig> preferable = StreamEx.of(preferableConfigs)
        .map(this::parseConfigFile)
        .nonNull()
        .filter(el -> myConfigGraphCache.isConfigInclude(scopeFile, el))
        .findFirst();
      if (preferable.isPresent()) {
        return preferable.get();
      }
      configs.removeAll(preferableConfigs);
      preferableConfigs = TypeScriptConfigUtil.getNearestParentConfigFiles(scopeFile, configs);
      if (preferableConfigs.isEmpty() && !configs.isEmpty()) {
        preferableConfigs = configs;
      }
    }
    return null;
  }

  private @NotNull TypeScriptImportGraph[] getPreferableIncludeParentGraphs(@NotNull VirtualFile scopeFile,
                                                                            @NotNull Collection<VirtualFile> configs) {
    // With no configs, the scope's own graph is used as the only graph.
    if (configs.isEmpty()) {
      TypeScriptImportGraph graph = myConfigGraphCache.getGraph(scopeFile);
      return new TypeScriptImportGraph[]{graph};
    }
    if (configs.size() == 1) {
      // A single config is used whether or not it is a parent of the scope. The result is empty if
      // its graph does not contain the scope or if the file does not parse.
      return getIncludeGraphs(scopeFile, getConfigs(configs));
    }
    Collection<? extends VirtualFile> preferableConfigs = TypeScriptConfigUtil.getNearestParentConfigFiles(scopeFile, configs);
    if (!preferableConfigs.isEmpty()) {
      TypeScriptImportGraph[] graphs = getIncludeGraphs(scopeFile, getConfigs(preferableConfigs));
      if (graphs.length != 0) {
        return graphs;
      }
    }
    // This empty array tells getFilterId to fall back to the broader graph search.
    return EMPTY_GRAPH_ARRAY;
  }

  private @NotNull TypeScriptImportGraph[] getIncludeGraphs(@NotNull VirtualFile scope) {
    return getIncludeGraphs(scope, getConfigs());
  }

  private @NotNull TypeScriptImportGraph[] getIncludeGraphs(@NotNull VirtualFile scopeFile,
                                                            @NotNull Collection<? extends TypeScriptConfig> configs) {
    TypeScriptImportGraph[] graphs = new TypeScriptImportGraph[configs.size()];
    // One graph per parsed config, in the same order as configs.
    graphs = ContainerUtil.map2Array(configs, graphs, myConfigGraphCache::getGraph);
    for (TypeScriptImportGraph graph : graphs) {
      // Each graph is initialized before containsFile is queried, so the inclusion check runs on a
      // built graph.
      graph.initialize(true);
    }
    // Keeps only the graphs that contain the scope file, and may return an empty array.
    return ContainerUtil.findAllAsArray(graphs, el -> isGraphIncludeFile(el, scopeFile));
  }

  private static boolean isGraphIncludeFile(@NotNull TypeScriptImportGraph el, @NotNull VirtualFile scopeFile) {
    return el.containsFile(scopeFile);
  }

  @Override
  public void addChangeListener(@NotNull TypeScriptConfigsChangedListener listener) {
    myListeners.add(listener);
  }

  @Override
  public boolean hasConfigs() {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    Collection<VirtualFile> configs = myConfigs.getValue();
    return !configs.isEmpty();
  }

  @Override
  public @Nullable TypeScriptConfig parseConfigFile(@Nullable VirtualFile file) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // Invalid or missing files give null rather than a stale config.
    if (file == null || !file.isValid()) return null;
    PsiFile psiFile = myManager.findFile(file);
    if (psiFile == null) {
      return null;
    }
    // The parsed config is cached on the PsiFile. A null result depends only on the file itself,
    // and a real config also depends on its reported dependencies.
    return CachedValuesManager.getCachedValue(psiFile, () -> {
      TypeScriptConfig config = MAP_TO_CONFIG.fun(psiFile);
      if (config == null) {
        return CachedValueProvider.Result.create(null, psiFile);
      }
      Collection<Object> deps = ContainerUtil.newArrayList(psiFile);
      addAdditionalDepsForConfig(config, deps);
      return CachedValueProvider.Result.create(config, deps);
    });
  }

  private void afterUpdate(@NotNull Collection<VirtualFile> configs) {
    if (myUpdater != null) {
      // In a normal IDE session the library update is queued. In tests and headless runs the
      // configs are parsed and processed right away, inside the cached-value computation.
      if (!ApplicationManager.getApplication().isUnitTestMode() && !ApplicationManager.getApplication().isHeadlessEnvironment()) {
        myUpdater.queueToUpdate();
      }
      else {
        myUpdater.processConfigsDirectory(getConfigs(configs));
      }
    }
    for (TypeScriptConfigsChangedListener listener : myListeners) {
      // Listeners receive the unsorted collection taken from the index.
      listener.afterUpdate(configs);
    }
  }

  @NotNull
  @Override
  public ModificationTracker getConfigTracker(@Nullable VirtualFile file) {
    // Falls back to the global tracker when there is no file or no config includes it.
    if (file == null) {
      return myVirtualConfigFilesTracker;
    }
    TypeScriptConfig config = getPreferableConfig(file);
    if (config == null) {
      return myVirtualConfigFilesTracker;
    }
    // Dependencies are captured now, so a later change to which files the config depends on is not
    // seen by this tracker. The tracker reports the global count plus the modification count of
    // each captured file, so a change to any of them changes the sum.
    Collection<VirtualFile> dependencies = config.getDependencies();
    return () -> {
      long result = myVirtualConfigFilesTracker.getModificationCount();
      for (VirtualFile dependency : dependencies) {
        result += dependency.getModificationCount();
      }
      return result;
    };
  }

  @Override
  public @NotNull ModificationTracker getTracker() {
    return myVirtualConfigFilesTracker;
  }

  @Override
  public boolean isImplicitIncludedNodeModulesFile(@NotNull Project project,
                                                   @NotNull VirtualFile file,
                                                   @NotNull VirtualFile topDirectory) {
    // Everything under a types directory counts as implicitly included.
    if (NodeModuleUtil.isTypesDir(topDirectory)) {
      return true;
    }
    PsiFile psiFile = myManager.findFile(file);
    // For a non-CommonJS JS file, only the entry file that npm-style resolution finds for the
    // package directory is included. Other files, including non-JS ones, are included.
    if (psiFile instanceof JSFile && !((JSFile)psiFile).isCommonJSModule()) {
      VirtualFile result = JSExactFileReference.resolveForNpmPackages(topDirectory,
                                                                      new TypeScriptNodeReference.TypeScriptNodeModuleDirectorySearchProcessor(project));
      return file.equals(result);
    }
    return true;
  }

  @Override
  public @NotNull Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile file) {
    TypeScriptImportGraph graph = myConfigGraphCache.getGraph(file);
    return graph.getNodes();
  }

  private @NotNull List<TypeScriptConfig> getConfigs(@NotNull Collection<? extends VirtualFile> files) {
    // Short-circuits the empty case. Configs that do not parse, including library configs, are
    // skipped by mapNotNull.
    if (files.isEmpty()) return Collections.emptyList();
    return ContainerUtil.mapNotNull(files, this::parseConfigFile);
  }

  @Override
  public @NotNull List<TypeScriptConfig> getConfigs() {
    List<VirtualFile> files = myConfigs.getValue();
    return getConfigs(files);
  }

  @Override
  public @NotNull List<VirtualFile> getConfigFiles() {
    return myConfigs.getValue();
  }
}
