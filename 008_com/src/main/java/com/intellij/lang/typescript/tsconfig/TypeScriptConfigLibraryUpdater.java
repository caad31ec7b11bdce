/*
 * Keeps the project's additional roots, held by TypeScriptExcludeManager, in step with the root
 * directories and baseUrl/paths targets named by the project's tsconfig files. queueToUpdate
 * pushes a request into a merging queue that runs on a pooled thread six seconds after the last
 * request. update then reads every config under a read action and collects the candidate files. It
 * keeps only those outside the project scope, outside node_modules and outside content roots, and
 * compares them with the current roots. When they differ, or the older tsconfig$roots library
 * still exists, a write action removes that library and stores the new roots.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.typescript.TypeScriptSettings;
import com.intellij.lang.typescript.settings.exclude.TypeScriptExcludeManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.webcore.libraries.ScriptingLibraryManager;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigLibraryUpdater {
  public static final String TSCONFIG_PATHS_LIBRARY = "tsconfig$paths";
  /**
   * Name of an older project-level library: while it exists checkNeedUpdate returns true, and
   * updateLibrary deletes it.
   */
  private static final String DEPRECATED_TSCONFIG_LIBRARY = "tsconfig$roots";

  /**
   * Six seconds, as an int number of milliseconds (6000) for the queue's merging span.
   */
  private static final int UPDATE_TIME = (int)TimeUnit.SECONDS.toMillis(6);

  @NotNull private final Project myProject;
  @NotNull private final MergingUpdateQueue myQueue;

  public TypeScriptConfigLibraryUpdater(@NotNull Project project) {
    myProject = project;
    // Merging span UPDATE_TIME, queue active at once, no UI component, disposed together with the
    // project, runs on a pooled thread.
    myQueue = new MergingUpdateQueue("Update typescript config additional roots/paths", UPDATE_TIME, true,
                                     null,myProject,
                                     null, Alarm.ThreadToUse.POOLED_THREAD);
    // Each new request restarts the delay, so a burst of edits leads to one run six seconds after
    // the last one.
    myQueue.setRestartTimerOnAdd(true);
  }

  public void queueToUpdate() {
    final TypeScriptSettings settings = TypeScriptSettings.getSettings(myProject);
    // With no settings or with auto-include switched off, nothing is queued and the existing roots
    // stay as they are.
    if (settings == null || !settings.isAutoIncludeConfigPaths()) {
      return;
    }
    // Every request uses this updater as its identity, so the queue merges pending requests into a
    // single update() call.
    myQueue.queue(new Update(this) {
      @Override
      public void run() {
        update();
      }
    });
  }

  private void update() {
    ReadAction.run(() -> {
      final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(myProject);
      final Collection<TypeScriptConfig> files = configService.getConfigs();

      if (files.isEmpty()) {
        return;
      }

      // One config with errors aborts the whole pass, so half-parsed configs never shrink the
      // roots.
      for (TypeScriptConfig file : files) {
        if (file.hasErrors()) {
          return;
        }
      }

      processConfigsDirectory(files);
    });
  }

  /**
   * Must run under read access; callers outside update() must hold a read lock themselves.
   */
  @SuppressWarnings("WeakerAccess")
  void processConfigsDirectory(@NotNull Collection<TypeScriptConfig> configs) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (myProject.isDisposed()) {
      return;
    }

    final ScriptingLibraryManager manager = JSLibraryManager.getInstance(myProject);
    final ScriptingLibraryMappings mappings = manager.getLibraryMappings();
    // When the library does not exist yet, the update goes ahead; only an existing library that is
    // not associated with the project stops it.
    final ScriptingLibraryModel newLibrary = manager.getLibraryByName(TSCONFIG_PATHS_LIBRARY);
    //Not reset something that was switched off manually
    if (newLibrary != null && !mappings.isAssociatedWithProject(TSCONFIG_PATHS_LIBRARY)) {
      return;
    }

    final Collection<VirtualFile> libraryFiles = getFilesToUpdate(configs);
    updateFiles(libraryFiles);
  }

  private void updateFiles(@NotNull Collection<VirtualFile> possibleLibraryFiles) {
    final Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();

    GlobalSearchScope scope = GlobalSearchScope.projectScope(myProject);
    ProjectFileIndex index = ProjectFileIndex.getInstance(myProject);
    // A candidate is kept only when it has no node_modules in its path, is outside the project
    // scope and has no content root; files already in the project need no extra root.
    List<VirtualFile> fileOutOfProjectScope = ContainerUtil.filter(possibleLibraryFiles, it -> {
          return !NodeModuleUtil.hasNodeModulesDirInPath(it, null) && !scope.accept(it) &&
                 index.getContentRootForFile(it, false) == null;
        }
    );

    if (!checkNeedUpdate(myProject, fileOutOfProjectScope)) return;

    final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(myProject);
    final ModificationTracker tracker = configService.getTracker();
    // Snapshot of the config modification count, taken before the write is scheduled.
    final long count = tracker.getModificationCount();
    Runnable runnable = () -> WriteAction.run(() -> updateLibrary(myProject, fileOutOfProjectScope));

    if (application.isDispatchThread()) {
      runnable.run();
    }
    else {
      // The second argument is the expiry condition: if configs changed before the runnable runs,
      // the write is skipped, because a newer queued update will handle it.
      application.invokeLater(runnable, (Condition)it -> count != tracker.getModificationCount());
    }
  }

  @NotNull
  private Collection<VirtualFile> getFilesToUpdate(@NotNull Collection<TypeScriptConfig> configs) {
    if (configs.isEmpty()) return  ContainerUtil.emptyList();

    // A hash set removes duplicates when several configs name the same directory.
    final Collection<VirtualFile> toUpdate = ContainerUtil.newHashSet();
    for (TypeScriptConfig config : configs) {
      final Collection<PsiFileSystemItem> dirs = config.getRootDirs();
      for (PsiFileSystemItem dir : dirs) {
        final VirtualFile file = dir.getVirtualFile();
        if (file != null) {
          final String path = file.getCanonicalPath();
          // Paths of two characters or fewer, such as "/", are skipped so that no very short root
          // is added.
          if (path != null && path.length() > 2) {
            toUpdate.add(file);
          }
        }
      }
      toUpdate.addAll(getBaseUrlRelatedFiles(config));
    }
    return toUpdate;
  }

  @NotNull
  protected Collection<VirtualFile> getBaseUrlRelatedFiles(@NotNull TypeScriptConfig config) {
    final VirtualFile baseUrl = config.getBaseUrl();
    if (baseUrl == null) return ContainerUtil.emptyList();

    Collection<JSModulePathSubstitution> paths = config.getPaths();
    if (paths.isEmpty()) return getBaseUrlFile(baseUrl);

    final ArrayList<VirtualFile> result = ContainerUtil.newArrayList();

    for (JSModulePathSubstitution substitution : paths) {
      for (String path : substitution.getMappings()) {
        // A single mapping that cannot be handled discards everything resolved so far for this
        // config, and baseUrl alone is returned instead.
        if (!pathCanBeProcessed(path)) {
          return getBaseUrlFile(baseUrl);
        }

        final boolean endsWithStar = path.contains("*");
        final String normalizedPath = endsWithStar ? path.substring(0, path.indexOf("*")) : path;
        VirtualFile pathUrl = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, normalizedPath);

        // trying find by file with extension
        if (!endsWithStar && pathUrl == null) {
          // A mapping without a star, such as "lib/main", may name a file without its extension,
          // so each TypeScript extension is tried in turn until one resolves.
          for (String extension : TypeScriptUtil.TYPESCRIPT_EXTENSIONS) {
            pathUrl = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, normalizedPath + extension);

            if (pathUrl != null) {
              break;
            }
          }
        }

        if (pathUrl != null) {
          final String pathString = pathUrl.getCanonicalPath();
          if (pathString != null && pathString.length() > 2) {
            result.add(pathUrl);
          }
        }
      }
    }

    return result;
  }

  @NotNull
  private static List<VirtualFile> getBaseUrlFile(@NotNull VirtualFile baseUrl) {
    final String baseUrlPath = baseUrl.getCanonicalPath();
    // Uses the same length rule as getFilesToUpdate: a baseUrl whose canonical path is missing or
    // two characters long or less gives an empty list.
    return baseUrlPath != null && baseUrlPath.length() > 2 ? ContainerUtil.createMaybeSingletonList(baseUrl)
                                                           : ContainerUtil.emptyList();
  }

  private static boolean checkNeedUpdate(@NotNull Project project, @NotNull Collection<VirtualFile> files) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    //to reset any data
    final Library deprecatedLibrary = getDeprecatedLibrary(project);
    // The old library must be removed even when the roots have not changed.
    if (deprecatedLibrary != null) return true;

    final TypeScriptExcludeManager manager = TypeScriptExcludeManager.getInstance(project);
    // Without an exclude manager there are no roots to store, so no update is made.
    if (manager == null) return false;
    Collection<VirtualFile> roots = ContainerUtil.newHashSet(manager.getAdditionalRoots());
    // Set comparison ignores order and duplicates, so the same directories found in a different
    // order cause no write.
    return !ContainerUtil.newHashSet(files).equals(roots);
  }

  @Nullable
  private static Library getDeprecatedLibrary(@NotNull Project project) {
    ScriptingLibraryManager manager = JSLibraryManager.getInstance(project);
    LibraryTable libTable = manager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.PROJECT);
    return libTable.getLibraryByName(DEPRECATED_TSCONFIG_LIBRARY);
  }

  private static void updateLibrary(@NotNull Project project, @NotNull Collection<VirtualFile> files) {
    // The project may have been disposed while the write was waiting on the dispatch thread.
    if (project.isDisposed()) return;

    final TypeScriptExcludeManager manager = TypeScriptExcludeManager.getInstance(project);
    if (manager == null) return;

    final Library deprecatedLibrary = getDeprecatedLibrary(project);
    final ScriptingLibraryManager libraryManager = JSLibraryManager.getInstance(project);

    if (deprecatedLibrary != null) {
      final ScriptingLibraryModel model = libraryManager.getScriptingLibraryTable().getModel(deprecatedLibrary);
      libraryManager.removeLibrary(model);
    }

    libraryManager.getLibraryByName(TSCONFIG_PATHS_LIBRARY);
    manager.updateAdditionalRoots(files);
    // Commits the library removal and any other pending library changes in one step.
    libraryManager.commitChanges();
  }

  private static boolean pathCanBeProcessed(String path) {
    return JSPathMappingsUtil.isPatternOrMappingEndsWithStar(path) ||
           path.contains("/*") ||
           !path.contains("*");
  }
}
