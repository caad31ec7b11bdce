package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.sdk.PythonEnvUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a Python command line made on this machine into one for a remote interpreter over SSH.
 */
public final class PySshCommandLineStateUtil {
  private static final String PYTHONPATH = "PYTHONPATH";

  private PySshCommandLineStateUtil() {
  }

  /**
   * Maps the parameters (with those of the groups), the working folder and the PYTHONPATH entries the mapper covers to the remote
   * machine's paths (in the interpreter's path style), and makes the output unbuffered; the program is left to the caller.
   */
  public static void patchCommandLineForSshSession(@NotNull GeneralCommandLine commandLine, @NotNull PyRemoteSdkCredentials data,
                                                   @NotNull PyRemotePathMapper pathMapper,
                                                   @NotNull PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    boolean isWin = RemoteFile.isWindowsPath(data.getInterpreterPath());
    patch(commandLine.getParametersList(), pathMapper, isWin);
    File workDirectory = commandLine.getWorkDirectory();
    if (workDirectory != null) {
      commandLine.withWorkDirectory(pathMapper.canReplaceLocal(workDirectory.getPath()) ? toRemote(workDirectory.getPath(), pathMapper, isWin) : null);
    }
    Map<String, String> environment = commandLine.getEnvironment();
    String pythonPath = environment.get(PYTHONPATH);
    if (pythonPath != null) {
      List<String> remote = new ArrayList<>();
      for (String path : pythonPath.split(File.pathSeparator)) {
        if (!path.isEmpty()) remote.add(pathMapper.canReplaceLocal(path) ? toRemote(path, pathMapper, isWin) : path);
      }
      environment.put(PYTHONPATH, String.join(isWin ? ";" : ":", remote));
    }
    PythonEnvUtil.setPythonUnbuffered(environment);
  }

  /**
   * The profiler's parameters (its helper, then the host and port of this machine it reports to): the host and port by which the
   * remote process reaches that port.
   */
  public static void patchProfileParams(@NotNull String interpreterPath, @NotNull PyRemoteSocketToLocalHostProvider remoteSocketProvider,
                                        @NotNull ParamsGroup profileParams, @Nullable File workDirectory, @NotNull PyRemotePathMapper pathMapper)
    throws RemoteSdkException {
    List<String> parameters = profileParams.getParameters();
    if (parameters.size() < 3) return;
    Pair<String, Integer> socket = remoteSocketProvider.getRemoteSocket(Integer.parseInt(parameters.get(2)));
    profileParams.getParametersList().set(1, socket.getFirst());
    profileParams.getParametersList().set(2, String.valueOf(socket.getSecond()));
  }

  /** The coverage's parameters (its helper, its data file): the paths the mapper covers as the remote machine's. */
  public static void patchCoverageParams(@NotNull String interpreterPath, @NotNull ParamsGroup coverageParams, @Nullable File workDirectory,
                                         @NotNull PyRemotePathMapper pathMapper) {
    patch(coverageParams.getParametersList(), pathMapper, RemoteFile.isWindowsPath(interpreterPath));
  }

  private static void patch(ParametersList parameters, PyRemotePathMapper pathMapper, boolean isWin) {
    List<String> own = parameters.getParameters();
    for (int i = 0; i < own.size(); i++) {
      if (pathMapper.canReplaceLocal(own.get(i))) parameters.set(i, toRemote(own.get(i), pathMapper, isWin));
    }
    for (ParamsGroup group : parameters.getParamsGroups()) patch(group.getParametersList(), pathMapper, isWin);
  }

  private static String toRemote(String path, PyRemotePathMapper pathMapper, boolean isWin) {
    return new RemoteFile(pathMapper.convertToRemote(path), isWin).getPath();
  }
}
