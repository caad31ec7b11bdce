/*
 * Pools linter services, one per resolved linter package and working directory, and disposes them
 * when they go stale. useService resolves the package for a file under a read action, picks a
 * working directory, reuses or creates the service in myServices, and keeps it in myActiveServices
 * while the callback runs so a sweep cannot dispose it mid-use. An entry is swept when it has been
 * marked deleted or has not been accessed for five minutes. Marking happens on package.json
 * changes for this package name and on deletion or renaming of an ancestor path. Sweeps run before
 * every acquire and once a minute on a scheduler; dispose cancels the timer and disposes all
 * services.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.concurrency.JobScheduler;
import com.intellij.javascript.nodejs.library.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.library.NodeModulesPackageJsonListener;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MultiRootJSLinterLanguageServiceManager<TService extends JSLanguageServiceBase> implements Disposable {

  protected static final Logger LOG = Logger.getInstance(MultiRootJSLinterLanguageServiceManager.class);
  /**
   * 5 minutes
   */
  private static final long EXPIRY_THRESHOLD_MILLIS = 5 * 60 * 1000;

  protected final Project myProject;
  @NotNull
  private final DaemonCodeAnalyzer myDaemonCodeAnalyzer;
  @Nullable
  private ScheduledFuture<?> myCheckUnusedFuture;
  /**
   * Services currently handed to a callback; ServiceInfo doesn't override equals, so membership is
   * by identity. terminateUnusedServices skips these.
   */
  private final Set<ServiceInfo> myActiveServices = ContainerUtil.newConcurrentSet();
  /**
   * Not final because terminateServices swaps in a fresh map instead of clearing this one.
   */
  private ConcurrentHashMap<Location, ServiceInfo<TService>> myServices = new ConcurrentHashMap<>();
  /**
   * Package name of the linter; package.json change events for any other name are ignored.
   */
  private final String myPackageName;

  public MultiRootJSLinterLanguageServiceManager(@NotNull Project project, @NotNull NodeModulesDirectoryManager nodeModulesDirectoryManager,
                               @NotNull DaemonCodeAnalyzer daemonCodeAnalyzer, @NotNull String packageName) {
    myProject = project;
    myDaemonCodeAnalyzer = daemonCodeAnalyzer;
    long checkForUnusedServicesDelay = 60000L;
    myPackageName = packageName;

    // When the project is already disposed, no timer or listeners are set up and dispose only
    // terminates services.
    ReadAction.run(() -> {
        if (myProject.isDisposed()) return;

        // With a fixed delay the first sweep comes after one minute and each later one a minute
        // after the previous finishes.
        myCheckUnusedFuture = JobScheduler.getScheduler().scheduleWithFixedDelay(() -> {
          LOG.debug("Check for unused services by timer");
          terminateUnusedServices();
        }, checkForUnusedServicesDelay, checkForUnusedServicesDelay, TimeUnit.MILLISECONDS);

        nodeModulesDirectoryManager.addNodeModulesPackageJsonListener((changedPackageName, packageJson, changeType) -> {
          if (StringUtil.equals(changedPackageName, myPackageName)) {
            handlePackageJsonChanged(packageJson, changeType);
          }
        }, project);

      // Deleting or renaming a directory that contains a service's package marks that service
      // deleted.
      project.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
        @Override
        public void after(@NotNull List<? extends VFileEvent> events) {
          for (VFileEvent event : events) {
            if (event instanceof VFileDeleteEvent || isRenameFileEvent(event)) {
              handleContainingDirectoryChanged(event);
            }
          }
        }
      });
    });

  }

  private void handleContainingDirectoryChanged(@NotNull VFileEvent event) {
    String changed = event.getPath();
    for (Map.Entry<Location, ServiceInfo<TService>> entry : myServices.entrySet()) {
      String packagePath = entry.getKey().packagePath;
      // True when packagePath equals the changed path or lies beneath it, e.g. deleting
      // /p/node_modules marks /p/node_modules/eslint.
      if (FileUtil.isAncestor(changed, packagePath, false)) {
        markAsDeleted(packagePath, entry.getValue(), String.format("VFS event %s", event));
      }
    }
  }

  private void handlePackageJsonChanged(@NotNull VirtualFile packageJson, @NotNull NodeModulesPackageJsonListener.ChangeType changeType) {
    final VirtualFile packageDir = packageJson.getParent();
    // A package.json without a parent gives null, which matches none of the non-null package
    // paths.
    String changedPackagePath = packageDir != null ? packageDir.getPath() : null;

    for (Map.Entry<Location, ServiceInfo<TService>> entry : myServices.entrySet()) {
      String packagePath = entry.getKey().packagePath;
      // Several locations can share one package path with different working directories; every one
      // of them is marked.
      if (StringUtil.equals(changedPackagePath, packagePath)) {
        markAsDeleted(packagePath, entry.getValue(), String.format("package.json was %s", changeType));
      }
    }
  }

  public <TResult, TThrowable extends Throwable> TResult useService(@NotNull VirtualFile virtualFile,
                                                 @NotNull NodePackageRef storedPackage,
                                                 @NotNull Callback<? super TService, TResult, TThrowable> callback) throws TThrowable {
    // Null when no linter package resolves for the file; the callback still runs and receives
    // null.
    ServiceInfo<TService> serviceInfo = acquireService(virtualFile, storedPackage);
    if (serviceInfo != null) {
      myActiveServices.add(serviceInfo);
    }
    // The finally block drops the service from the active set even when the callback throws, so it
    // can be swept later.
    try {
      TService service = serviceInfo != null ? serviceInfo.myService : null;
      return callback.fun(service);
    } finally {
      if (serviceInfo != null) {
        myActiveServices.remove(serviceInfo);
      }
    }
  }

  @Nullable
  private ServiceInfo<TService> acquireService(@NotNull VirtualFile virtualFile, @NotNull NodePackageRef storedPackage) {
    Ref<NodePackage> resolvedPackageRef = new Ref<>();
    Ref<VirtualFile> workingDirectoryRef = new Ref<>();

    // Package resolution reads the project model, so it runs under a read action; results leave
    // the lambda through the Refs.
    ReadAction.run(() -> {
      NodePackage resolved = AutodetectLinterPackage.resolve(storedPackage, myProject, virtualFile, myPackageName);
      if (resolved == null) return;

      resolvedPackageRef.set(resolved);
      workingDirectoryRef.set(getWorkingDirectory(resolved, myProject, virtualFile));
    });

    if (resolvedPackageRef.isNull() || workingDirectoryRef.isNull()) {
      return null;
    }

    // Sweeping first removes a deleted or expired entry for this location, so computeIfAbsent
    // below creates a fresh service instead of returning a stale one.
    terminateUnusedServices();

    final NodePackage resolvedPackage = resolvedPackageRef.get();
    final VirtualFile workingDirectory = workingDirectoryRef.get();
    final String packagePath = resolvedPackage.getSystemIndependentPath();
    Location location = new Location(resolvedPackage, workingDirectory);

    // computeIfAbsent on the concurrent map creates at most one service per Location; the same
    // package used from two working directories gets two services.
    ServiceInfo<TService> serviceInfo = myServices.computeIfAbsent(location, path -> {
      LOG.debug(String.format("Creating new service for path %s", packagePath));
      return new ServiceInfo<>(createServiceInstance(resolvedPackage, workingDirectory));
    });

    // Touching an existing entry keeps it from expiring; one marked deleted stays marked, so it is
    // replaced once no longer in use.
    serviceInfo.lastAccessed = System.currentTimeMillis();
    return serviceInfo;
  }

  @NotNull
  protected abstract TService createServiceInstance(@NotNull NodePackage resolvedPackage, @NotNull VirtualFile workingDirectory);

  private void terminateUnusedServices() {
    // With now=1,000,000 ms the threshold is 700,000 ms, so an entry last accessed at 650,000 ms
    // counts as unused.
    long unusedTimeThreshold = System.currentTimeMillis() - EXPIRY_THRESHOLD_MILLIS;
    boolean changed = false;
    for (Map.Entry<Location, ServiceInfo<TService>> entry : myServices.entrySet()) {
      ServiceInfo value = entry.getValue();
      // Services in use survive even when deleted or expired and are reconsidered on the next
      // sweep.
      if (!myActiveServices.contains(value) && (value.deleted || value.lastAccessed < unusedTimeThreshold)) {
        Location path = entry.getKey();
        // The result of remove is checked so that, if two sweeps race, only the one that actually
        // removed the entry disposes the service.
        value = myServices.remove(path);
        if (value != null) {
          LOG.debug(String.format("Terminating service with path %s because %s", path, value.deleted ? "deleted" : "unused"));
          Disposer.dispose(value.myService);
          changed = true;
        }
      }
    }

    if (changed) {
      // Restarts analysis so files are linted again, now with newly created services.
      myDaemonCodeAnalyzer.restart();
    }
  }

  public void terminateServices() {
    // values() is a view of the old map; after the swap, new entries go to the new map and only
    // the old services are disposed. Unlike the sweep, this ignores myActiveServices and does not
    // restart analysis.
    Collection<ServiceInfo<TService>> oldServices = myServices.values();
    myServices = new ConcurrentHashMap<>();
    for (ServiceInfo value : oldServices) {
      Disposer.dispose(value.myService);
    }
  }

  @Override
  public void dispose() {
    if (myCheckUnusedFuture != null) {
      // cancel(true) also interrupts a sweep that is running at that moment.
      myCheckUnusedFuture.cancel(true);
    }

    terminateServices();
  }

  private static void markAsDeleted(String path, ServiceInfo info, String reason) {
    LOG.debug(String.format("Marking service with path %s as deleted because %s", path, reason));
    // Only sets a flag; disposal happens in terminateUnusedServices once the service is not in
    // use.
    info.deleted = true;
  }

  @FunctionalInterface
  public interface Callback<TService, TResult, TThrowable extends Throwable> {
    /**
     * The service argument is null when no linter package could be resolved for the file.
     */
    TResult fun(@Nullable TService service) throws TThrowable;
  }

  private static class ServiceInfo<T extends Disposable> {
    @NotNull
    private final T myService;
    /**
     * Set at creation and refreshed by every acquireService; compared against the five-minute
     * threshold.
     */
    private long lastAccessed;
    private boolean deleted;

    private ServiceInfo(@NotNull T service) {
      myService = service;
      lastAccessed = System.currentTimeMillis();
    }
  }

  private static class Location {
    @NotNull
    private final String packagePath;
    @NotNull
    private final String workingDirectory;

    /**
     * Both parts are stored as plain path strings, and equals and hashCode compare both, so the
     * key doesn't keep VirtualFile objects alive.
     */
    private Location(@NotNull NodePackage resolvedPackage, @NotNull VirtualFile workingDirectory) {
      packagePath = resolvedPackage.getSystemIndependentPath();
      this.workingDirectory = workingDirectory.getPath();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Location location = (Location)o;

      if (!packagePath.equals(location.packagePath)) return false;
      if (!workingDirectory.equals(location.workingDirectory)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = packagePath.hashCode();
      result = 31 * result + workingDirectory.hashCode();
      return result;
    }
  }

  @NotNull
  private static VirtualFile getWorkingDirectory(@NotNull NodePackage resolvedPackage, @NotNull Project project,
                                                 @NotNull VirtualFile file) {
    VirtualFile packageVFile = LocalFileSystem.getInstance().findFileByPath(resolvedPackage.getSystemDependentPath());
    final ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
    final VirtualFile packageParent = packageVFile != null ? packageVFile.getParent() : null;
    // A package sitting directly in a node_modules directory under a content root runs from the
    // directory holding that node_modules, e.g. /proj/node_modules/eslint gives /proj.
    if (packageParent != null
        && StringUtil.equals(packageParent.getNameSequence(), NodeModulesDirectoryManager.NODE_MODULES)
        && projectFileIndex.getContentRootForFile(packageParent, false) != null) {
      return packageParent.getParent();
    }
    // Otherwise the first non-null of: the directory of the nearest package.json above the file,
    // the file's content root, the file's parent.
    VirtualFile packageJson = PackageJsonUtil.findUpPackageJson(file);
    return ObjectUtils.coalesce(packageJson != null ? packageJson.getParent() : null, projectFileIndex.getContentRootForFile(file, false),
                                file.getParent());
  }

  private static boolean isRenameFileEvent(@NotNull VFileEvent event) {
    if (event instanceof VFilePropertyChangeEvent) {
      VFilePropertyChangeEvent changeEvent = (VFilePropertyChangeEvent)event;
      // Counts only name changes where the old and new values differ; other property changes are
      // ignored.
      return "name".equals(changeEvent.getPropertyName()) && !Objects.equals(changeEvent.getOldValue(), changeEvent.getNewValue());
    }
    return false;
  }
}
