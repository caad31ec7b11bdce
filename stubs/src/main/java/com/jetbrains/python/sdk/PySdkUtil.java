// Stand-in for the IDE's Python plug-in: facts about Python SDKs.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;

public final class PySdkUtil {
  private PySdkUtil() { }

  /**
   * Runs the command line (in the folder, with the extra environment, the input written to it) to its end and gives what it wrote;
   * after the timeout (ms) it is stopped and the output says so.
   */
  public static com.intellij.execution.process.ProcessOutput getProcessOutput(com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                                              String homePath, java.util.Map<String, String> extraEnv,
                                                                              int timeout, byte[] stdin, boolean needEOFMarker) {
    if (homePath != null) commandLine.withWorkDirectory(homePath);
    commandLine.withEnvironment(extraEnv);
    com.intellij.execution.process.ProcessOutput output = new com.intellij.execution.process.ProcessOutput();
    try {
      com.intellij.execution.process.CapturingProcessHandler handler = new com.intellij.execution.process.CapturingProcessHandler(commandLine);
      try (java.io.OutputStream in = handler.getProcessInput()) {
        if (stdin != null) in.write(stdin);
      }
      long end = System.currentTimeMillis() + timeout;
      return handler.runProcessWithProgressIndicator(new com.intellij.openapi.progress.util.ProgressIndicatorBase() {
        @Override
        public boolean isCanceled() { return System.currentTimeMillis() > end; }
      });
    }
    catch (com.intellij.execution.ExecutionException | java.io.IOException e) {
      output.appendStderr(String.valueOf(e.getMessage()));
      output.setExitCode(-1);
      return output;
    }
  }

  /** Whether the SDK's interpreter is on a remote machine (its additional data says how to reach it). */
  public static boolean isRemote(Sdk sdk) { return sdk != null && sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData; }

  /** Where the library sources of a remote interpreter are kept here: the system folder's remote_sources/HASH of its home path. */
  public static String getRemoteSourcesLocalPath(String sdkHome) {
    return new java.io.File(com.intellij.openapi.application.PathManager.getSystemPath(), "remote_sources/" + sdkHome.hashCode()).getPath();
  }
}
