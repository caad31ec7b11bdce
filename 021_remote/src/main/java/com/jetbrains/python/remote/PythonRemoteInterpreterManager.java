package com.jetbrains.python.remote;

import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.helpersPro.PyHelpersProLocator;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.sdk.PythonRemoteInterpreterSupport;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.nio.charset.Charset;

/**
 * Runs Python on remote interpreters: starts processes with the helpers uploaded and the paths mapped, makes consoles, sets up
 * mappings. The manager is registered on Pythonid.remoteInterpreterManager, where the Python plug-in finds it.
 */
public abstract class PythonRemoteInterpreterManager implements PythonRemoteInterpreterSupport {
  /** The mappings a run adds for its process (e.g. the project folder to the one the container binds), on its command line. */
  public static final Key<PathMappingSettings> ADDITIONAL_MAPPINGS = Key.create("ADDITIONAL_MAPPINGS");

  /** The path mappings of a remote run, kept on its process handler. */
  public static final com.intellij.openapi.util.Key<com.intellij.util.PathMapper> PATH_MAPPING_SETTINGS_KEY =
    com.intellij.openapi.util.Key.create("PATH_MAPPING_SETTINGS_KEY");

  /**
   * The registered manager, or null when none is registered.
   */
  @Nullable
  public static PythonRemoteInterpreterManager getInstance() {
    // The first extension that is a PythonRemoteInterpreterManager wins. Other
    // PythonRemoteInterpreterSupport extensions are skipped.
    for (PythonRemoteInterpreterSupport extension : EP_NAME.getExtensionList()) {
      if (extension instanceof PythonRemoteInterpreterManager) return (PythonRemoteInterpreterManager)extension;
    }
    return null;
  }

  public abstract ProcessHandler startRemoteProcess(@Nullable Project project, @NotNull PyRemoteSdkCredentials data,
                                                    @NotNull GeneralCommandLine commandLine, @NotNull PyRemotePathMapper pathMapper)
    throws RemoteSdkException;

  /** The run's mappings with the SDK's (helpers, its own, the user's and the providers'). */
  @NotNull
  public abstract PyRemotePathMapper setupMappings(@Nullable Project project, @NotNull PyRemoteSdkAdditionalDataBase data,
                                                   @Nullable PyRemotePathMapper pathMapper);

  public abstract ListenableFuture<?> uploadHelpersAsync(@Nullable Sdk sdk, @Nullable Project project, @Nullable Component component,
                                                         @NotNull RemoteSdkCredentials credentials, boolean uploadOnSnapshot);

  public abstract PyConsoleProcessHandler createConsoleProcessHandler(@NotNull Process process, PythonConsoleView view,
                                                                      PydevConsoleCommunication consoleCommunication,
                                                                      @NotNull String commandLine, Charset defaultCharset,
                                                                      PyRemotePathMapper pathMapper,
                                                                      PyRemoteSocketToLocalHostProvider remoteSocketProvider);

  public abstract void runVagrant(@NotNull String vagrantFolder, @Nullable String machineName) throws ExecutionException;

  /**
   * The Python plug-in's run on a remote SDK: a registered process starter of the SDK's kind starts it; else (over SSH) once the
   * helpers are uploaded, the command line runs with the SDK's interpreter, its paths mapped by the SDK's mappings.
   */
  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project, @NotNull GeneralCommandLine commandLine, @NotNull Sdk sdk)
    throws ExecutionException {
    // The SDK's data must be a PyRemoteSdkAdditionalDataBase, or the cast throws.
    PyRemoteSdkAdditionalDataBase data = (PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData();
    PyRemoteProcessStarterManager starterManager = PyRemoteProcessStarterManager.getManager(data);
    try {
      if (starterManager != null) {
        // With a registered starter, the mappings are built here, starting from an empty mapper.
        return starterManager.startRemoteProcess(project, commandLine, this, data, setupMappings(project, data, new PyRemotePathMapper()));
      }
      // Without a starter, the empty mapper goes to PyRemoteProcessHandlerUtil as it is.
      return PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, this, data, new PyRemotePathMapper()).getHandler();
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag. RemoteSdkException is an ExecutionException, so callers
      // handle it like any other start failure.
      Thread.currentThread().interrupt();
      throw new RemoteSdkException("Interrupted", e);
    }
  }

  /** Maps the helpers folders (the helpers and the pro helpers) to the SDK's remote helpers folder, where both are uploaded. */
  public static void addHelpersMapping(@NotNull RemoteSdkAdditionalData<?> data, @NotNull PyRemotePathMapper pathMapper) {
    // Both local helper roots map to the same remote folder, which is typed HELPERS.
    pathMapper.addMapping(PythonHelpersLocator.getHelpersRoot().getPath(), data.getHelpersPath(), PyRemotePathMapper.PyPathMappingType.HELPERS);
    pathMapper.addMapping(PyHelpersProLocator.Companion.getHelpersProRoot().getPath(), data.getHelpersPath(),
                          PyRemotePathMapper.PyPathMappingType.HELPERS);
  }

  /** Makes the interpreter's output unbuffered ("-u" among its options). */
  public static void addUnbuffered(@NotNull ParamsGroup exeGroup) {
    // Added only once: a repeated call leaves a single "-u", appended at the end of the group.
    if (!exeGroup.getParameters().contains("-u")) exeGroup.addParameter("-u");
  }

  /** The path with the separators of the remote machine: backslashes for Windows, else slashes. */
  @NotNull
  public static String toSystemDependent(@NotNull String path, boolean isWin) {
    // "a/b\c" gives "a\b\c" for Windows and "a/b/c" otherwise.
    return isWin ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  /** The helpers are still being uploaded when a process is to start. */
  public static class PyHelpersNotReadyException extends RuntimeException {
    /**
     * Unchecked, so it passes through calls without throws clauses.
     */
    public PyHelpersNotReadyException(Throwable cause) {
      super("Remote helpers are not ready yet", cause);
    }
  }
}
