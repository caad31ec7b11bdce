/*
 * Uploads interpreter helper directories to a remote host. It builds on a base upload class and
 * steers it through overrides: which helper subpaths to exclude, which files to filter out,
 * whether archive copying is used, and how errors are reported. Asynchronous uploads run on a
 * single-thread static executor and are serialized per SSH session. A static concurrent map holds
 * the in-flight future for each session key, and a new request for the same key is chained after
 * that future. A synchronous variant uploads a given set of files with archive copying disabled
 * and waits for it to finish. Exclusions depend on whether an SDK is given and on its Python
 * language level.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.SshSessionKey;
import com.intellij.ssh.SshTransportException;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteUpload;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionServiceUtil;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.helpersPro.PyHelpersProLocator;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyHelpersUpload extends RemoteUpload {

  private static final Logger LOG = Logger.getInstance(PyHelpersUpload.class);

  @Nullable
  private final Sdk mySdk;

  /**
   * Guards the look-up-then-schedule sequence in uploadHelpers, so two callers cannot both find no
   * in-flight future for a key and start parallel transfers.
   */
  private static final Object myAsyncTransferLock = new Object();

  /**
   * An entry is removed by a listener once its future completes, so a present key means a transfer
   * for that session may still be running.
   */
  private static final ConcurrentMap<SshSessionKey, ListenableFuture<?>> myHelpersTransferSessionMap = Maps.newConcurrentMap();

  /**
   * The executor has a single thread. Transfer tasks, chained continuations and the map-cleanup
   * listeners all run one after another.
   */
  private static final ListeningExecutorService ourExecutorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(1));

  private static final NotificationGroup NOTIFICATION_GROUP = new NotificationGroup("PyCharm Helpers Upload", NotificationDisplayType.BALLOON, true);

  private PyHelpersUpload(@Nullable Sdk sdk,
                          @Nullable Project project,
                          @Nullable Component parent,
                          @NotNull RemoteSdkCredentials remoteSdkCredentials,
                          boolean isModal,
                          @NotNull Collection<String> helpersPaths) {
    super(remoteSdkCredentials, project, parent, "Uploading PyCharm helpers...", false, isModal, helpersPaths);
    mySdk = sdk;
  }

  /**
   * Uploads both main helpers and helpers-pro
   * @see #uploadHelpers(Sdk, Project, Component, RemoteSdkCredentials, boolean, Collection)
   */
  public synchronized static ListenableFuture<?> uploadAllHelpers(@Nullable final Sdk sdk,
                                                                  @Nullable final Project project,
                                                                  @Nullable final Component parent,
                                                                  @NotNull final RemoteSdkCredentials data,
                                                                  boolean onSnapshotUpdate) {
    // Collecting into a set means that if both locators return the same path, that root is
    // uploaded only once.
    final Set<String> roots = Stream.of(PythonHelpersLocator.getHelpersRoot().getPath(),
                                      PyHelpersProLocator.Companion.getHelpersProRoot().getPath())
                                      .collect(Collectors.toSet());

    return uploadHelpers(sdk, project, parent, data, onSnapshotUpdate, roots);
  }

  public static ListenableFuture<?> uploadHelpers(@Nullable final Sdk sdk,
                                                  @Nullable final Project project,
                                                  @Nullable final Component parent,
                                                  @NotNull final RemoteSdkCredentials data,
                                                  boolean onSnapshotUpdate,
                                                  @NotNull Collection<String> helperRoots) {
    synchronized (myAsyncTransferLock) {
      final SshSessionKey key = SshConnectionServiceUtil.remoteCredentialsToSessionKey(data);
      // The instance is built on the UI thread, and this caller blocks until construction
      // finishes.
      final PyHelpersUpload transfer =
        UIUtil.invokeAndWaitIfNeeded((Computable<PyHelpersUpload>)() -> new PyHelpersUpload(sdk, project, parent, data, false, helperRoots));
      transfer.setUploadOnSnapshot(onSnapshotUpdate);
      final Callable<?> transferTask = () -> {
        // The upload's future is adapted to a ListenableFuture, which waits on the original in a
        // pool thread so listeners can fire.
        final ListenableFuture<?> f = JdkFutureAdapters.listenInPoolThread(transfer.upload());
        f.addListener(() -> myHelpersTransferSessionMap.remove(key), ourExecutorService);
        // Registering the future lets a later call for the same session find it and chain after
        // it.
        myHelpersTransferSessionMap.put(key, f);
        if (f.isDone()) //the listener may already have run before the future was put into the map
          myHelpersTransferSessionMap.remove(key);
        // This blocks the executor's only thread until the upload ends. The cleanup listener is
        // queued on the same executor, so it normally runs only after this task returns.
        return f.get();
      };
      final ListenableFuture<?> future = myHelpersTransferSessionMap.get(key);
      if (future != null) {
        // A transfer for this session is still pending, so the new one runs after it. The earlier
        // result is ignored. If the earlier future fails, the returned future fails too and this
        // upload does not run. An exception from the new transfer is logged and the result becomes
        // false.
        return Futures.transform(future, input -> {
          try {
            return transferTask.call();
          }
          catch (Exception e) {
            LOG.error("Error from future", e);
            return false;
          }
        }, ourExecutorService);
      }
      else {
        return ourExecutorService.submit(transferTask);
      }
    }
  }

  /**
   * Blocks the caller until the upload completes. Failures are logged rather than thrown.
   */
  public static void uploadHelpersSync(@Nullable final Sdk sdk,
                                       @Nullable final Project project,
                                       @NotNull final RemoteSdkCredentials data,
                                       Set<String> filesToUpload) {
    final PyHelpersUpload transfer = new PyHelpersUpload(sdk, project, null, data, true, filesToUpload) {

      @Override
      protected boolean helpersArchiveCopyEnabled() {
        return false;
      }
    };
    // Each file path maps to its path relative to the main helpers root. For example, root /h with
    // file /h/pydev/a.py maps to pydev/a.py.
    Map<String, String> map = Maps.toMap(filesToUpload, path ->
      FileUtil.getRelativePath(PythonHelpersLocator.getHelpersRoot(), new File(path)));
    transfer.setRelativePathsMap(map);
    final ListenableFuture<?> future = JdkFutureAdapters.listenInPoolThread(transfer.upload());
    try {
      future.get();
    }
    catch (Exception e) {
      LOG.error("Helpers upload failed", e);
    }
  }

  @Override
  protected boolean helpersArchiveCopyEnabled() {
    return true;
  }

  @Override
  @NotNull
  protected List<ExcludedPath> getExcludedHelpersPaths(@NotNull Collection<String> roots) {
    // Every root is paired with every excluded subpath, and only pairs that exist on disk are
    // kept. For example, root /h with pydev/tests yields /h/pydev/tests only if that directory
    // exists.
    Set<String> pathsToExclude = getPathsToExclude(mySdk);
    List<ExcludedPath> result = Lists.newArrayList();
    for (String path : roots) {
      for (String subpath : pathsToExclude) {
        File helper = new File(path, subpath);
        if (helper.exists()) {
          result.add(new ExcludedPath(true, helper.getPath()));
        }
      }
    }
    return result;
  }

  @NotNull
  private static Set<String> getPathsToExclude(@Nullable Sdk sdk) {
    // The entries are subpaths relative to a helpers root, written with '/' separators. Repeated
    // literals collapse into a single set entry.
    Set<String> pathsToExclude = Sets.newHashSet("docutils",
                                                 "epydoc",
                                                 "process",
                                                 "pydev" + "/pydevd_attach_to_process",
                                                 "pydev" + "/test_pydevd_reload",
                                                 "pydev" + "/tests",
                                                 "pydev" + "/tests_mainloop",
                                                 "pydev" + "/tests_python",
                                                 "pydev" + "/tests_runfiles",
                                                 "pydev" + "/third_party",
                                                 "pydev" + "/third_party",
                                                 "python-skeletons",
                                                 "tools",
                                                 "MathJax",
                                                 "py2only",
                                                 "py3only",
                                                 "python-skeletons",
            "typeshed");
    // Without an SDK, the bundled archives and both profiler thrift variants are kept. With a
    // Python 3 SDK, profiler/thrift is excluded; with any other SDK, profiler/thriftpy3 is
    // excluded instead.
    if (sdk != null) {
      pathsToExclude.addAll(Lists.newArrayList("pip-1.1.tar.gz",
                                               "setuptools-1.4.2.tar.gz",
                                               "virtualenv-1.11.6.tar.gz"));
      if (PythonSdkType.getLanguageLevelForSdk(sdk).isPy3K()) {
        pathsToExclude.add("profiler" + "/" + "thrift");
      }
      else {
        pathsToExclude.add("profiler" + "/" + "thriftpy3");
      }
    }
    return pathsToExclude;
  }

  @NotNull
  @Override
  protected Predicate<String> createFileFilter() {

    final Set<String> pathsToExclude = getPathsToExclude(mySdk);

    // A path passes only if it does not exactly equal an excluded subpath and does not end in .pyc
    // or .class. The match is whole-string equality, not a prefix test.
    return path -> !pathsToExclude.contains(path) &&
                   StreamEx.of(".pyc", ".class").noneMatch(ext -> path.endsWith(ext));
  }

  @Override
  protected void onUploadError(@NotNull SshTransportException e) {
    // Reported as a warning balloon against this transfer's project, carrying the exception's
    // localized message.
    final Notification notification = NOTIFICATION_GROUP.createNotification("Couldn't upload helpers for remote interpreter",
                                                                            e.getLocalizedMessage(), NotificationType.WARNING, null);
    notification.notify(getProject());
  }

  public synchronized static void shutDownService() {
    // Interrupts the running task and drops queued ones, then waits up to 20 seconds for the
    // thread to stop. The executor cannot be restarted, so later submissions are rejected.
    ourExecutorService.shutdownNow();
    try {
    ourExecutorService.awaitTermination(20, TimeUnit.SECONDS);
  }
    catch (InterruptedException e) {
      LOG.warn("Failed to stop threads", e);
  }
  }
}
