/*
 * Starts a Python interpreter on a remote host over SSH and returns the running process together
 * with its handler. The public entry point fixes the path mappings, starts the helper upload in
 * the background and blocks in a modal progress task for up to 15 seconds waiting for it. Only
 * after that wait does it open the SSH connection, adapt the command line and launch the process.
 * A helper timeout found inside the task is passed back to the calling thread through a shared Ref
 * and rethrown there.
 */
package com.jetbrains.python.remote;

import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.DialogSshSudoPasswordStringProvider;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.SshExecProcess;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteProcessHandlerUtil {
  /**
   * Pairs the raw SSH process with the handler built around it, so a caller can reach the
   * stream-level process and the handler-level API from a single return value.
   */
  public static class SshExecProcessWithHandler {
    @NotNull
    private final SshExecProcess process;
    @NotNull
    private final PyRemoteProcessHandler handler;

    public SshExecProcessWithHandler(@NotNull SshExecProcess process, @NotNull PyRemoteProcessHandler handler) {
      this.process = process;
      this.handler = handler;
    }

    @NotNull
    public SshExecProcess getProcess() {
      return process;
    }

    @NotNull
    public PyRemoteProcessHandler getHandler() {
      return handler;
    }
  }


  @NotNull
  public static SshExecProcessWithHandler startRemoteProcess(@Nullable Project project,
                                                             @NotNull GeneralCommandLine commandLine,
                                                             @NotNull final PythonRemoteInterpreterManager manager,
                                                             @NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                             @NotNull PyRemotePathMapper pathMapper) throws InterruptedException, ExecutionException {

    // The mapper returned here replaces the one passed in, and only that returned mapper is used
    // for the launch and stored on the handler.
    pathMapper = manager.setupMappings(project, sdkAdditionalData, pathMapper);

    final PyRemoteSdkCredentials remoteSdkCredentials = sdkAdditionalData.getRemoteSdkCredentials(true);

    // The upload runs on its own; the modal task below only waits on this future and does no
    // uploading itself.
    final ListenableFuture<?> future = manager.uploadHelpersAsync(null, null, null, remoteSdkCredentials, false);

    // The task's callbacks run away from this stack frame, so the timeout exception is carried
    // back through this Ref instead of being thrown straight to the caller.
    final Ref<PythonRemoteInterpreterManager.PyHelpersNotReadyException> ref = Ref.create(null);
    try {
      new Task.Modal(project, "Checking Remote Helpers", false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            // Waits at most 15 seconds for the upload before giving up.
            future.get(15L, TimeUnit.SECONDS);
          }
          catch (TimeoutException e) {
            // A timeout becomes the specific not-ready exception, so it can be told apart from
            // other failures in onThrowable.
            throw new PythonRemoteInterpreterManager.PyHelpersNotReadyException(e);
          }
          catch (Exception e) {
            // Interruption and upload failures are wrapped unchecked because run cannot throw
            // checked exceptions.
            throw new RuntimeException(e);
          }
        }

        @Override
        public void onThrowable(@NotNull Throwable e) {
          // Only the not-ready exception is recorded here; any other throwable is not stored in
          // the Ref.
          if (e instanceof PythonRemoteInterpreterManager.PyHelpersNotReadyException) {
            ref.set((PythonRemoteInterpreterManager.PyHelpersNotReadyException)e);
          }
        }
      }.queue();
    }
    catch (RuntimeException e) {
      throw new ExecutionException(e);
    }
    // Rethrown on the calling thread after the modal wait, so the caller gets the original
    // not-ready type rather than a wrapper.
    if (!ref.isNull()) throw ref.get();
    return startRemoteProcess(project, new PySshRemoteConnectionData(remoteSdkCredentials), commandLine, pathMapper,
                              sdkAdditionalData.isRunAsRootViaSudo());
  }

  @NotNull
  private static SshExecProcessWithHandler startRemoteProcess(@Nullable Project project,
                                                              @NotNull PySshRemoteConnectionData connectionData,
                                                              @NotNull GeneralCommandLine commandLine,
                                                              @NotNull PyRemotePathMapper pathMapper,
                                                              boolean runAsRootViaSudo) throws RemoteSdkException {
    PyRemoteSdkCredentials data = connectionData.getPyRemoteSdkCredentials();
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    // Fails with RemoteSdkException before anything is patched or started if the host cannot be
    // reached.
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);

    // The same socket provider is handed to both the command-line patching and the handler, so
    // both work from one SSH tunnel setup.
    PyRemoteSocketToLocalHostProvider sshRemoteSocketProvider = PyRemoteSocketToLocalHostProviderFactory.ssh(connectionBuilder, data);
    PySshCommandLineStateUtil.patchCommandLineForSshSession(commandLine, data, pathMapper, sshRemoteSocketProvider);
    // Done after patching, so the remote interpreter path is the executable in place when the
    // process starts.
    commandLine.setExePath(data.getInterpreterPath());

    // A pseudo-terminal is allocated for this launch, and sudo follows the SDK's run-as-root flag,
    // with a dialog supplying the password.
    com.intellij.ssh.ProcessBuilder builder = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
      .withAllocatePty(true)
      .withSudo(runAsRootViaSudo, new DialogSshSudoPasswordStringProvider(data));

    SshExecProcess process = builder.start();
    PyRemoteProcessHandler processHandler = PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, pathMapper, sshRemoteSocketProvider);
    // Stored on the handler so later readers of this key get the mapper produced by setupMappings.
    processHandler.putUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY, pathMapper);
    return new SshExecProcessWithHandler(process, processHandler);
  }
}
