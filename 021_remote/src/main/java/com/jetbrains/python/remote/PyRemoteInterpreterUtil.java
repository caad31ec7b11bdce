package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facts about remote interpreters asked of the interpreter itself.
 */
public final class PyRemoteInterpreterUtil {
  private PyRemoteInterpreterUtil() {
  }

  /**
   * The version the remote interpreter reports ("Python 3.11.2"); when its answer is not a version: null if nullForUnparsableVersion,
   * else an error.
   */
  @Nullable
  public static String getInterpreterVersion(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data,
                                             boolean nullForUnparsableVersion) throws RemoteSdkException {
    // The interpreter's own path on the remote machine, run with --version.
    String[] command = {data.getInterpreterPath(), "--version"};
    PyRemoteProcessStarterManager starterManager = PyRemoteProcessStarterManager.getManager(data);
    // A registered starter manager runs the command itself; credentials are fetched only when
    // there is none.
    if (starterManager != null) {
      try {
        return parseVersion(data, starterManager.executeRemoteProcess(project, command, null, data, new PyRemotePathMapper()),
                            nullForUnparsableVersion);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag before turning the interrupt into a RemoteSdkException.
        Thread.currentThread().interrupt();
        throw new RemoteSdkException("Interrupted", e);
      }
      catch (RemoteSdkException e) {
        // Passed on as it is rather than wrapped a second time by the case below.
        throw e;
      }
      catch (ExecutionException e) {
        throw new RemoteSdkException(e.getMessage(), e);
      }
    }
    PyRemoteSdkCredentials credentials;
    try {
      // true allows asking the user for missing sign-in details while this call waits.
      credentials = data.getRemoteSdkCredentials(project, true);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RemoteSdkException("Interrupted", e);
    }
    catch (RemoteSdkException e) {
      throw e;
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
    ProcessOutput output = PyRemoteProcessUtil.getProcessOutput(project, credentials, new PyRemotePathMapper(), command, null, false, false);
    return parseVersion(data, output, nullForUnparsableVersion);
  }

  @Nullable
  private static String parseVersion(@NotNull PyRemoteSdkAdditionalData data, @NotNull ProcessOutput output, boolean nullForUnparsableVersion)
    throws RemoteSdkException {
    // The whole trimmed output, kept only for the error message.
    String version = (output.getStdout() + output.getStderr()).trim();
    // the interpreter's line (Python 2 writes it to the errors), among what a tool running it (docker-compose) may print
    for (String line : (output.getStdout() + "\n" + output.getStderr()).split("\r?\n")) {
      // A nonzero exit never yields a version, even when a matching line was printed.
      if (output.getExitCode() == 0 && line.trim().matches("Python \\d+\\.\\d+.*")) return line.trim();
    }
    if (nullForUnparsableVersion) return null;
    throw new RemoteSdkException("Cannot get the version of " + data.getInterpreterPath() + ": " + version);
  }
}
