/*
 * Supplies TypeScript library declaration files to the IDE and builds, for a given file, the set
 * of predefined libraries and a search scope derived from its nearest tsconfig. Two library
 * snapshots live in volatile fields: the bundled one, and the current one, which is a candidate
 * picked from the project and the bundled set and re-picked whenever the service directory watcher
 * fires. Bundled files are refreshed asynchronously in the local file system, and on completion
 * the bundled snapshot is replaced by a copy inside a write action, with a roots change if its
 * modification id moved. Readers go through getEffectiveLibrary, which falls back to the bundled
 * set when a custom one has become invalid and schedules a reload. Returned collections have
 * invalid files filtered out, and invalid bundled files start a forced refresh until the first
 * refresh has completed.
 */
package com.intellij.lang.typescript.library;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLibraryProviderImpl implements TypeScriptLibraryProvider {

  public static final Logger LOG = Logger.getInstance(TypeScriptLibraryProviderImpl.class);
  private static final String TS_LIB_VERSION_KEY = "ts.lib.d.ts.version";

  @NotNull
  private final Project myProject;
  /**
   * Set to true only inside the write action of reloadBundledLibraries; while false, invalid
   * bundled files start a forced refresh, and once true they are logged as errors instead.
   */
  private volatile boolean myBundledRefreshed;
  @NotNull
  private volatile TypeScriptLibraries myCurrentLibrary;
  @NotNull
  private volatile TypeScriptLibraries myBundledLibrary;

  public TypeScriptLibraryProviderImpl(@NotNull Project project, @NotNull TypeScriptServiceDirectoryWatcher watcher) {
    myBundledRefreshed = false;
    myProject = project;
    myBundledLibrary = new TypeScriptLibraries();
    // The candidate is chosen against the bundled set as it is before any refresh; if it is the
    // bundled set, reloadBundledLibraries later moves it to the refreshed copy.
    myCurrentLibrary = TypeScriptLibraryKt.getLibraryCandidate(project, myBundledLibrary);
    watcher.addListener(this::reloadLibraries);
    // Not forced, so nothing is refreshed when the stored key already holds the expected value.
    asyncRefreshBundledVersion(this::reloadBundledLibraries, myBundledLibrary, false);
  }

  private void reloadBundledLibraries() {
    // Runs as the refresh callback and must be on the dispatch thread, because the swap below
    // happens in a write action.
    ApplicationManager.getApplication().assertIsDispatchThread();
    if (myProject.isDisposed()) return;
    //noinspection NonAtomicOperationOnVolatileField
    if (!myBundledRefreshed) {
      // Only the first completed callback does anything; later ones find the flag set and return.
      final TypeScriptLibraries oldLibrary = myBundledLibrary;
      final TypeScriptLibraries copy = oldLibrary.copy();

      WriteAction.run(() -> {
        myBundledLibrary = copy;
        // A current library that was the bundled instance follows it to the new copy, while a
        // custom current library is kept.
        if (oldLibrary == myCurrentLibrary) {
          myCurrentLibrary = myBundledLibrary;
        }
        // Roots are changed only when the copy's modification id differs from the old one, and
        // never in unit test mode.
        if (myBundledLibrary.getModificationId() != oldLibrary.getModificationId() &&
            !ApplicationManager.getApplication().isUnitTestMode()) {
          LOG.info("Refresh roots after updating typescript libraries");
          refreshRoots();
        }
        myBundledRefreshed = true;
      });
    }
  }

  private void refreshRoots() {
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    // Fires a roots change with an empty runnable so that indexes pick up changed library files;
    // callers provide write access through WriteAction.
    ProjectRootManagerEx.getInstanceEx(myProject).makeRootsChange(EmptyRunnable.getInstance(), false, true);
  }

  @Override
  @NotNull
  public Set<VirtualFile> getAllBundledLibraries() {
    // Always reads the bundled set, whatever the current library is.
    final Collection<VirtualFile> libs = myBundledLibrary.getAllLibs();
    return asSet(filterAndRefreshIfRequiredBundled(libs));
  }

  @NotNull
  @Override
  public TIntHashSet getEffectiveLibrariesIds() {
    final TypeScriptLibraries library = getEffectiveLibrary();
    return library.getAllIds();
  }

  @NotNull
  @Override
  public Set<VirtualFile> getAllCustomLibraries() {
    TypeScriptLibraries library = myCurrentLibrary;
    // Empty when the current library is the bundled one, so only project-specific libraries are
    // reported here.
    return library.isBundled() ?
           Collections.emptySet() :
           asSet(filterAndRefreshIfRequired(library.getAllLibs(), library));
  }

  @NotNull
  @Override
  public TIntHashSet getLibrariesIds(boolean bundled) {
    // Raw ids straight from the snapshot, without the invalid-file filtering the file-returning
    // methods apply.
    final TIntHashSet set = bundled ? myBundledLibrary.getAllIds() : myCurrentLibrary.getAllIds();
    assert set != null;
    return set;
  }

  @Override
  public Collection<VirtualFile> getCurrentLibraries() {
    TypeScriptLibraries library = getEffectiveLibrary();
    return filterAndRefreshIfRequired(library.getAllLibs(), library);
  }

  @NotNull
  @Override
  public GlobalSearchScope getFileTypeRestrictedScope(@NotNull GlobalSearchScope moduleAndLibraryScope, @NotNull VirtualFile file) {
    final Collection<TypeScriptConfig> includes = getIncludeConfigs(file);
    TypeScriptLibraries library = getEffectiveLibrary();
    final Collection<VirtualFile> tsLibs = filterAndRefreshIfRequired(getPredefinedLibrariesImpl(file, includes, library), library);
    final GlobalSearchScope resultScope = moduleAndLibraryScope.uniteWith(GlobalSearchScope.filesScope(myProject, tsLibs));
    final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(myProject);
    // Without any tsconfig, the united scope is cut down to TypeScript file types only.
    if (!configService.hasConfigs()) {
      final GlobalSearchScope scopeRestrictedByFileTypes = GlobalSearchScope.getScopeRestrictedByFileTypes(resultScope, TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
      assert scopeRestrictedByFileTypes != null;
      return scopeRestrictedByFileTypes;
    }

    final Condition<VirtualFile> accessScope = configService.getAccessScope(file);

    // With configs, a file in the base scope is accepted if the file's access condition allows it,
    // and otherwise only if it has a TypeScript file type.
    GlobalSearchScope scope = new DelegatingGlobalSearchScope(resultScope) {
      @Override
      public boolean contains(@NotNull final VirtualFile file) {
        if (!super.contains(file)) return false;
        if (accessScope.value(file)) return true;
        FileType fileType = file.getFileType();
        return TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(fileType);
      }
    };
    assert scope != null;
    return scope;
  }

  @Override
  public boolean isLibraryFile(@Nullable VirtualFile file) {
    if (file == null) {
      return false;
    }
    return myCurrentLibrary.includeFile(file);
  }

  @Override
  public boolean isLibraryOrBundledLibraryFile(@Nullable VirtualFile file) {
    if (file == null) {
      return false;
    }
    // The second lookup is skipped when both fields hold the same object, since it would give the
    // same answer.
    return myCurrentLibrary.includeFile(file) ||
           (
             myBundledLibrary != myCurrentLibrary &&
             myBundledLibrary.includeFile(file)
           );
  }

  @Override
  public boolean isLibraryFileName(@NotNull String fileName) {
    return myCurrentLibrary.includeFileWithName(fileName);
  }

  private void reloadLibraries() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    final TypeScriptLibraries candidate = TypeScriptLibraryKt.getLibraryCandidate(myProject, myBundledLibrary);
    // Modification ids decide whether anything changed: when the candidate has the same id as the
    // current library, no swap and no roots change happen.
    if (candidate.getModificationId() != myCurrentLibrary.getModificationId()) {
      WriteAction.run(() -> {
        myCurrentLibrary = candidate;
        refreshRoots();
      });
    }
  }

  @Override
  @Nullable
  public VirtualFile findLibraryByShortName(@NotNull String shortLibraryName) {
    TypeScriptLibraries library = getEffectiveLibrary();
    return library.getLibraryByName(shortLibraryName);
  }

  @NotNull
  private Collection<VirtualFile> filterAndRefreshIfRequiredBundled(@NotNull Collection<VirtualFile> libs) {
    final boolean hasInvalidFiles = VfsUtil.hasInvalidFiles(libs);
    if (hasInvalidFiles) {
      // Each call that sees invalid files before the first refresh completes starts another forced
      // refresh.
      if (!myBundledRefreshed) {
        asyncRefreshBundledVersion(this::reloadBundledLibraries, myBundledLibrary, true);
      }
      else {
        LOG.error("Some of the library files are invalidated after refresh");
      }
    }
    // The original collection is returned untouched when every file is valid; otherwise a new set
    // of the valid files only.
    return hasInvalidFiles ? libs.stream().filter(VirtualFile::isValid).collect(Collectors.toSet()) : libs;
  }

  @NotNull
  private Collection<VirtualFile> filterAndRefreshIfRequired(@NotNull Collection<VirtualFile> libs, @NotNull TypeScriptLibraries library) {
    if (library.isBundled()) {
      return filterAndRefreshIfRequiredBundled(libs);
    }
    // Custom libraries are only filtered; no refresh is started for them.
    if (VfsUtil.hasInvalidFiles(libs)) {
      return libs.stream().filter(VirtualFile::isValid).collect(Collectors.toSet());
    }
    return libs;
  }

  @NotNull
  @Override
  public Set<VirtualFile> getPredefinedLibraries(@NotNull VirtualFile file) {
    TypeScriptLibraries library = getEffectiveLibrary();
    return asSet(filterAndRefreshIfRequired(getPredefinedLibrariesImpl(file, getIncludeConfigs(file), library), library));
  }

  @NotNull
  private Collection<TypeScriptConfig> getIncludeConfigs(@NotNull VirtualFile file) {
    final TypeScriptConfigService service = TypeScriptConfigService.Provider.get(myProject);
    final List<VirtualFile> files = service.getConfigFiles();
    VirtualFile config = TypeScriptConfigUtil.getNearestParentConfigFile(file, files);
    TypeScriptConfig preferableConfig = service.parseConfigFile(config);
    // One config when the nearest parent config file parses, otherwise every config of the
    // project.
    return preferableConfig != null ? Collections.singleton(preferableConfig) : service.getConfigs();
  }

  @NotNull
  public Set<VirtualFile> getPredefinedLibrariesImpl(@NotNull VirtualFile file, @NotNull final Collection<TypeScriptConfig> includes, @NotNull TypeScriptLibraries library) {
    if (includes.isEmpty()) {
      // Without configs the target comes from the configured JavaScript dialect: ES6 when it is
      // ECMA6, else ES5, with no extra lib names.
      final JSLanguageDialect configuredJSVersion = DialectDetector.getConfiguredJSVersion(file, myProject);
      return getLibraries(configuredJSVersion.getOptionHolder().isECMA6 ? LanguageTarget.ES6 : LanguageTarget.ES5, Collections.emptyList(), library);
    }

    List<String> additionalLibs = null;
    LanguageTarget target = null;
    ThreeState noLib = ThreeState.UNSURE;

    for (TypeScriptConfig includeConfig : includes) {
      // noLib ends as YES only when every config sets it; for example UNSURE with true gives YES,
      // then false gives NO, and a later true keeps NO.
      noLib = mergeFlags(noLib, includeConfig.noLib());
      boolean hasNoLibOption = includeConfig.noLib();
      // Only configs with neither noLib nor an explicit "lib" option add a target, and the one
      // with the highest priority wins; if none adds one, target stays null.
      if (!hasNoLibOption && includeConfig.getRawCompilerOption("lib") == null) {
        //By default the value of library option is based on target
        LanguageTarget tempTarget = getDefaultLibraryTarget(includeConfig);
        target = (target == null || tempTarget.priority > target.priority) ? tempTarget : target;
      }
      // Lib names of all configs are collected, duplicates included; the set built in getLibraries
      // removes them.
      Collection<String> names = includeConfig.getLibNames();
      if (!names.isEmpty()) {
        if (additionalLibs == null) {
          additionalLibs = ContainerUtil.newSmartList();
        }
        additionalLibs.addAll(names);
      }
    }

    // Returns nothing only when every config sets noLib; a mix of configs still yields libraries.
    if (noLib == ThreeState.YES) return Collections.emptySet();

    return getLibraries(target, additionalLibs == null ? Collections.emptyList() : additionalLibs, library);
  }

  private static ThreeState mergeFlags(@NotNull ThreeState state, boolean newValue) {
    // UNSURE takes the new value as it is; a known state is combined with it by logical AND.
    return ThreeState.fromBoolean(state == ThreeState.UNSURE ? newValue : state.toBoolean() && newValue);
  }

  @NotNull
  private static LanguageTarget getDefaultLibraryTarget(@NotNull TypeScriptConfig config) {
    final LanguageTarget languageTarget = config.getLanguageTarget();
    // Requires every config that reaches this point to report a language target.
    assert languageTarget != null;
    return languageTarget;
  }

  @NotNull
  @Override
  public Set<VirtualFile> getLibsForTarget(@NotNull Project project, @Nullable LanguageTarget target) {
    TypeScriptLibraries library = getEffectiveLibrary();
    return library.getLibsForTarget(project, target);
  }

  @NotNull
  private Set<VirtualFile> getLibraries(@Nullable LanguageTarget target, @NotNull List<String> additionalLibs, @NotNull TypeScriptLibraries library) {
    final Set<VirtualFile> mainLibs = library.getLibsForTarget(myProject, target);

    if (additionalLibs.isEmpty()) {
      return mainLibs;
    }
    // The extras go into a new set, so the set returned by getLibsForTarget is not changed.
    Set<VirtualFile> result = ContainerUtil.newHashSet(mainLibs);
    for (String lib : additionalLibs) {
      result.addAll(library.getLibraries(myProject, lib));
    }
    return result;
  }

  @NotNull
  private TypeScriptLibraries getEffectiveLibrary() {
    // Requires read access; a custom library that is no longer valid is replaced by the bundled
    // one right away, and reloadLibraries is queued to pick a new candidate unless the project is
    // disposed first.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    TypeScriptLibraries res = myCurrentLibrary;
    if (!res.isBundled() && !res.isValid()) {
      res = myBundledLibrary;
      myCurrentLibrary = myBundledLibrary;
      ApplicationManager.getApplication().invokeLater(this::reloadLibraries, myProject.getDisposed());
    }
    return res;
  }

  @NotNull
  private static Set<VirtualFile> asSet(@NotNull Collection<VirtualFile> files) {
    // A Set is returned as the same object; other collections are copied into a trove set.
    return files instanceof Set ? (Set<VirtualFile>)files : ContainerUtil.newTroveSet(files);
  }

  private static void asyncRefreshBundledVersion(@NotNull Runnable completeCallback, @NotNull TypeScriptLibraries bundled, boolean force) {
    String key = PropertiesComponent.getInstance().getValue(TS_LIB_VERSION_KEY);
    // Unless forced, a stored key equal to the fixed version string means the refresh already
    // happened; otherwise the key is written before refreshing.
    if (!force && "3.3.3333".equals(key)) return;
    PropertiesComponent.getInstance().setValue(TS_LIB_VERSION_KEY, "3.3.3333");
    final boolean testMode = ApplicationManager.getApplication().isUnitTestMode();
    // In unit test mode a first run with no stored key only writes the key and skips the refresh;
    // a forced call always refreshes.
    if (!force && testMode && key == null) return;
    LOG.info("Start refreshing typescript libraries");
    // Files are marked dirty and refreshed recursively, asynchronously outside tests, and the
    // callback runs once the refresh completes.
    final List<VirtualFile> list = VfsUtil.markDirty(true, true, VfsUtilCore.toVirtualFileArray(bundled.getFilesToRefresh()));
    LocalFileSystem.getInstance().refreshFiles(list, !testMode, true, () -> {
      LOG.info("End refreshing typescript libraries");
      completeCallback.run();
    });
  }
}
