/*
 * Sets up the Node.js core library for a project and tracks which version is configured.
 * configureAndAssociateWith must be called on the dispatch thread; it queues a background task
 * that runs configure, which rebuilds a per-version directory, fetches core module sources, and
 * downloads typings alongside. The configured version string is stored in project properties.
 * refresh and scheduleLibrariesUpdate then go back through submitted transactions to refresh the
 * virtual file system, commit library changes, associate the library with the given roots and run
 * onDone. disable clears the stored version, and the test helpers swap a volatile list of module
 * files, committing library changes after each swap.
 */
package com.intellij.javascript.nodejs.library.core;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCoreLibraryConfigurator {
  static final Logger LOG = Logger.getInstance(NodeCoreLibraryConfigurator.class);
  /**
   * Property key holding the raw version string of the last successfully configured core library;
   * absent or blank means nothing is configured.
   */
  private static final String NODE_CORE_LIBRARY_CONFIGURED_VERSION = "javascript.nodejs.core.library.configured.version";

  private final Project myProject;
  private final NodeCoreLibraryManager myCoreLibraryManager;
  /**
   * Volatile so that a list written by the test helpers is visible to other threads; null when no
   * test modules are set.
   */
  volatile List<VirtualFile> myTestCoreModuleFiles;

  public NodeCoreLibraryConfigurator(@NotNull Project project,
                                     @NotNull NodeCoreLibraryManager coreLibraryManager) {
    myProject = project;
    myCoreLibraryManager = coreLibraryManager;
  }

  @NotNull
  public static NodeCoreLibraryConfigurator getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeCoreLibraryConfigurator.class);
  }

  /**
   * Returns null when no version is stored or the stored value is only whitespace; otherwise
   * returns whatever SemVer.parseFromText yields for the stored text.
   */
  @Nullable
  public SemVer getConfiguredCoreLibraryVersion() {
    String value = getConfiguredCoreLibraryVersionStr();
    if (StringUtil.isEmptyOrSpaces(value)) {
      return null;
    }
    return SemVer.parseFromText(value);
  }

  @NotNull
  public String getConfiguredCoreLibraryVersionStr() {
    String value = PropertiesComponent.getInstance(myProject).getValue(NODE_CORE_LIBRARY_CONFIGURED_VERSION);
    // A missing property becomes an empty string, so callers such as disable only need to test for
    // emptiness.
    return StringUtil.notNullize(value);
  }

  private void setCoreLibraryConfigured(@NotNull String version) {
    PropertiesComponent.getInstance(myProject).setValue(NODE_CORE_LIBRARY_CONFIGURED_VERSION, version, null);
  }

  @NotNull
  public NodeCoreLibraryManager getCoreLibraryManager() {
    return myCoreLibraryManager;
  }

  private void configure(@NotNull NodeJsInterpreter interpreter,
                         @NotNull SemVer version,
                         @NotNull List<VirtualFile> rootsToAssociateWith,
                         @Nullable Runnable onDone) {
    try {
      String versionStr = version.getRawVersion();
      File nodeVersionDir = getNodeVersionDir(versionStr);
      // Removes any earlier contents for this version, so sources and typings from a previous
      // attempt are not mixed with the new ones.
      FileUtil.delete(nodeVersionDir);
      File coreModulesSrcDir = getCoreModulesSrcDir(versionStr);
      FileUtil.createDirectory(coreModulesSrcDir);
      File typingsDir = getTypingsDir(versionStr);
      FileUtil.createDirectory(typingsDir);
      // Uses the indicator of the background task this runs in, so the typings download reports to
      // the same progress.
      ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
      NodeTypingsDownloader downloader = new NodeTypingsDownloader(interpreter, NpmManager.getInstance(myProject).getPackage(interpreter), typingsDir);
      Future<Object> typingsInfoFuture = downloader.download(indicator);
      final NodeCoreSourcesFetchSession session = new NodeCoreSourcesFetchSession(myProject, interpreter, coreModulesSrcDir);
      // Sources are fetched synchronously on this thread while the typings download continues in
      // parallel; only after that does the code wait for the typings.
      session.fetchSourcesSync();
      try {
        // Waits at most 60 seconds. A failed or timed-out typings download is only logged and does
        // not stop the version from being marked configured.
        typingsInfoFuture.get(60, TimeUnit.SECONDS);
      }
      catch (Exception e) {
        LOG.warn("Cannot download @types/node", e);
      }
      // This is reached only if directory creation and the source fetch did not throw, so a stored
      // version means the sources were fetched.
      setCoreLibraryConfigured(versionStr);
      // The library update runs with success true only after the new directory has been refreshed
      // in the virtual file system.
      refresh(nodeVersionDir, () -> scheduleLibrariesUpdate(true, rootsToAssociateWith, onDone));
    }
    catch (IOException | ExecutionException e) {
      LOG.warn("Cannot configure Node.js Core library", e);
      // Even on failure, old libraries are still cleaned up and onDone still runs, but no roots
      // are associated.
      scheduleLibrariesUpdate(false, rootsToAssociateWith, onDone);
    }
  }

  private static void refresh(@NotNull final File nodeVersionDir, @NotNull final Runnable finishRunnable) {
    TransactionGuard.submitTransaction(ApplicationManager.getApplication(), () -> {
      WriteAction.run(() -> {
        // Passing true refreshes the file system lookup, because the directory was just created on
        // disk outside the virtual file system.
        VirtualFile nodeVersionVirtualDir = VfsUtil.findFileByIoFile(nodeVersionDir, true);
        if (nodeVersionVirtualDir == null) {
          LOG.warn("Cannot find " + nodeVersionDir.getAbsolutePath() + ", refresh skipped");
        }
        else {
          LOG.debug("Refreshing " + nodeVersionVirtualDir.getPath());
          // The refresh is synchronous and recursive and reloads children, so the new sources and
          // typings are indexed before finishRunnable runs. finishRunnable runs even when the
          // directory was not found.
          VfsUtil.markDirtyAndRefresh(false, true, true, nodeVersionVirtualDir);
        }
      });
      finishRunnable.run();
    });
  }

  private void scheduleLibrariesUpdate(final boolean success, @NotNull final List<VirtualFile> rootsToAssociateWith, @Nullable final Runnable onDone) {
    TransactionGuard.submitTransaction(myProject, () -> {
      WriteAction.run(() -> {
        final boolean changed = NodeCoreLibraryUtil.removeOldLibraries(myProject);
        // Commits when configuration succeeded or when removing old libraries changed anything.
        // For example, with success false and nothing removed, no commit happens.
        if (success || changed) {
          JSLibraryManager.getInstance(myProject).commitChanges();
        }
      });
      if (success) {
        associateWith(rootsToAssociateWith);
        // Only on success, this signals a roots change so that the project picks up the newly
        // associated library.
        WriteAction.run(() -> ProjectRootManagerEx.getInstanceEx(myProject).makeRootsChange(EmptyRunnable.getInstance(), false, true));
      }
      if (onDone != null) {
        onDone.run();
      }
    });
  }

  private void associateWith(@NotNull List<VirtualFile> rootsToAssociateWith) {
    final ScriptingLibraryMappings libraryMappings = JSLibraryMappings.getInstance(myProject);
    for (final VirtualFile root : rootsToAssociateWith) {
      // A null root, as passed by configureAndAssociateWithProject, associates the library with
      // the whole project.
      libraryMappings.associate(root, "Node.js Core", true);
      LOG.info("Library 'Node.js Core' have been associated with " + (root == null ? "project" : root.getPath()));
    }
  }

  @NotNull
  static File getNodeVersionDir(@NotNull String versionStr) {
    // For example, version "8.9.0" maps to the JavaScript config directory followed by
    // nodejs/8.9.0; the core-modules and node-typings directories sit under it.
    return new File(JSUtils.getConfigJavaScriptDirPath() + File.separatorChar + "nodejs" + File.separatorChar + versionStr);
  }

  @NotNull
  public static File getCoreModulesSrcDir(@NotNull String versionStr) {
    return new File(getNodeVersionDir(versionStr), "core-modules");
  }

  @NotNull
  public static File getTypingsDir(@NotNull String versionStr) {
    return new File(getNodeVersionDir(versionStr), "node-typings");
  }

  public void setCoreModulesForTests(@NotNull VirtualFile... testCoreModuleFiles) {
    myTestCoreModuleFiles = Arrays.asList(testCoreModuleFiles);
    // Commits right away so that the library state reflects the replaced test modules.
    JSLibraryManager.getInstance(myProject).commitChanges();
  }

  public void removeAllCoreModulesForTests() {
    myTestCoreModuleFiles = null;
    JSLibraryManager.getInstance(myProject).commitChanges();
  }

  public void configureAndAssociateWithProject(@NotNull NodeJsInterpreter interpreter,
                                               @NotNull SemVer version,
                                               @Nullable Runnable onDone) {
    // a null root stands for the whole project
    configureAndAssociateWith(interpreter, version, Collections.singletonList(null), onDone);
  }

  public void configureAndAssociateWith(@NotNull final NodeJsInterpreter interpreter,
                                        @NotNull final SemVer version,
                                        @NotNull final List<VirtualFile> rootsToAssociateWith,
                                        @Nullable final Runnable onDone) {
    // Must be called on the dispatch thread; the actual work is moved into the background task
    // below.
    ApplicationManager.getApplication().assertIsDispatchThread();
    // A cancellable task that always runs in the background.
    new Task.Backgroundable(myProject, "Configuring Node.js Coding Assistance...", true, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // configure reports no fractional progress, so the indicator stays indeterminate.
        indicator.setIndeterminate(true);
        NodeCoreLibraryConfigurator.this.configure(interpreter, version, rootsToAssociateWith, onDone);
      }
    }.queue();
  }

  public void disable() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    final String version = getConfiguredCoreLibraryVersionStr();
    // Does nothing when no version is stored. Otherwise the property is unset and the libraries
    // are committed inside one write action; the files on disk are left in place.
    if (StringUtil.isNotEmpty(version)) {
      ApplicationManager.getApplication().runWriteAction(() -> {
        PropertiesComponent.getInstance(myProject).unsetValue(NODE_CORE_LIBRARY_CONFIGURED_VERSION);
        JSLibraryManager.getInstance(myProject).commitChanges();
      });
    }
  }
}
