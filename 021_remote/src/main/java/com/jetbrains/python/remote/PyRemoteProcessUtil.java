/*
 * Runs one-off commands on a remote Python host over SSH and collects their whole output, and
 * converts local path lists into remote form. The public getProcessOutput overloads differ only in
 * how they prepare the connection: building it directly and maybe uploading every helper, or
 * checking it first and uploading only chosen helper roots. All of them reach one private method,
 * which builds the remote command line, forces unbuffered Python output, starts the process
 * without a PTY and waits for it to finish. Helper upload and shutdown are forwarded to
 * PyHelpersUpload.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.DialogSshSudoPasswordStringProvider;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.CapturingSshProcessHandler;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.PathMapper;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteProcessUtil {

  private PyRemoteProcessUtil() {}

  public static void uploadAllHelpers(@NotNull RemoteSdkCredentials data, @Nullable Project project) {
    PyHelpersUpload.uploadAllHelpers(null, project, null, data, false);
  }

  public static void shutDownHelpersService() {
    PyHelpersUpload.shutDownService();
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull RemoteSdkCredentials data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               @NonNls String[] command,
                                               @Nullable String workingDir,
                                               boolean askForSudo,
                                               boolean checkHelpers) throws RemoteSdkException {
    // The connection builder is created here without a reachability check, unlike
    // checkConnectionAndGetSession.
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    // When set, every helper is uploaded before the command runs, not only selected roots.
    if (checkHelpers) {
      uploadAllHelpers(data, project);
    }
    return getProcessOutput(connectionBuilder, data, pathMapper, command, workingDir, askForSudo);
  }

  /**
   * Checks that the host is reachable, then uploads only the given helper roots synchronously; an
   * empty set skips the upload. The returned builder is then used to start commands.
   */
  public static ConnectionBuilder checkConnectionAndGetSession(@Nullable Project project,
                                                               RemoteSdkCredentials data,
                                                               @NotNull Set<String> helpersRoots)
    throws RemoteSdkException {
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);
    if (!helpersRoots.isEmpty()) {
      PyHelpersUpload.uploadHelpersSync(null, project, data, helpersRoots);
    }
    return connectionBuilder;
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull RemoteSdkCredentials data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               @NonNls String[] command,
                                               @Nullable String workingDir,
                                               boolean askForSudo,
                                               @NotNull Set<String> checkHelpersPaths)
    throws RemoteSdkException {
    ConnectionBuilder connectionBuilder = checkConnectionAndGetSession(project, data, checkHelpersPaths);
    return getProcessOutput(connectionBuilder, data, pathMapper, command, workingDir, askForSudo);
  }

  /**
   * Runs the command with no working directory and without asking for sudo.
   */
  @NotNull
  public static ProcessOutput getProcessOutput(@NotNull ConnectionBuilder connectionBuilder,
                                               @NotNull RemoteSdkCredentials data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               @NotNull String[] command) throws RemoteSdkException {
    return getProcessOutput(connectionBuilder, data, pathMapper, command, null, false);
  }

  @NotNull
  private static ProcessOutput getProcessOutput(@NotNull ConnectionBuilder connectionBuilder,
                                                @NotNull RemoteSdkCredentials data,
                                                @NotNull PyRemotePathMapper pathMapper,
                                                @NotNull String[] command,
                                                @Nullable String workingDir,
                                                boolean askForSudo) throws RemoteSdkException {
    // Maps the command and working directory to their remote form and puts the interpreter path in
    // front; first holds the arguments and second the working directory.
    Pair<String[],String> commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());
    GeneralCommandLine commandLine = new GeneralCommandLine(commandWithWorkingDir.first)
      .withWorkDirectory(commandWithWorkingDir.second);
    // Unbuffered output keeps stdout and stderr from being held back in Python's buffers.
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvironment());

    com.intellij.ssh.ProcessBuilder builder = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
      .withSudo(askForSudo, new DialogSshSudoPasswordStringProvider(data))
      .withAllocatePty(false);
    SshExecProcess process = builder.start();
    CapturingSshProcessHandler processHandler = new CapturingSshProcessHandler(process, null, commandLine.getCommandLineString());
    // Blocks until the process ends and returns its exit code with the captured stdout and stderr.
    return processHandler.runProcess();
  }

  @NotNull
  public static String remapStuffPathsList(@NotNull String pathsValue, @NotNull PathMapper pathMapper, @NotNull String interpreterPath) {
    // Separator style for each remote path follows the interpreter path, not the local OS.
    final boolean isWin = RemoteFile.isWindowsPath(interpreterPath);

    // The bar is quoted because a bare '|' in a regex means alternation. String.split drops
    // trailing empty pieces, so "a|" gives one path, while "" gives one empty path.
    final List<String> paths = Lists.newArrayList(pathsValue.split(Pattern.quote("|")));
    final List<String> mappedPaths = Lists.newArrayList();
    for (String path : paths) {
      // Each piece is mapped on its own; if the mapper maps /p to /r, "/p/a|/p/b" becomes
      // "/r/a|/r/b".
      mappedPaths.add(new RemoteFile(pathMapper.convertToRemote(path), isWin).getPath());
    }

    return Joiner.on('|').join(mappedPaths);
  }
}
