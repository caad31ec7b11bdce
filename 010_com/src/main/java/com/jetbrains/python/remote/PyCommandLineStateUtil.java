package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.remote.RemoteFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** Remaps a Python command line made on this machine for a remote interpreter. */
public final class PyCommandLineStateUtil {
  private static final String PYTHONPATH = "PYTHONPATH";

  private PyCommandLineStateUtil() {
  }

  /**
   * The parameters (with those of the groups) and the PYTHONPATH entries the mapper covers become the remote machine's paths, in the
   * interpreter's path style; the program and the working folder are left to the caller.
   */
  public static void remap(@NotNull String interpreterPath, @NotNull GeneralCommandLine commandLine, @NotNull PyRemotePathMapper pathMapper) {
    boolean isWin = RemoteFile.isWindowsPath(interpreterPath);
    remap(commandLine.getParametersList(), pathMapper, isWin);
    Map<String, String> environment = commandLine.getEnvironment();
    String pythonPath = environment.get(PYTHONPATH);
    if (pythonPath != null) {
      List<String> remote = new ArrayList<>();
      for (String path : pythonPath.split(File.pathSeparator)) {
        if (!path.isEmpty()) remote.add(pathMapper.canReplaceLocal(path) ? toRemote(path, pathMapper, isWin) : path);
      }
      environment.put(PYTHONPATH, String.join(isWin ? ";" : ":", remote));
    }
  }

  private static void remap(@NotNull ParametersList parameters, @NotNull PyRemotePathMapper pathMapper, boolean isWin) {
    List<String> own = parameters.getParameters();
    for (int i = 0; i < own.size(); i++) {
      if (own.get(i) != null && pathMapper.canReplaceLocal(own.get(i))) parameters.set(i, toRemote(own.get(i), pathMapper, isWin));
    }
    for (ParamsGroup group : parameters.getParamsGroups()) remap(group.getParametersList(), pathMapper, isWin);
  }

  private static String toRemote(@NotNull String path, @NotNull PyRemotePathMapper pathMapper, boolean isWin) {
    return new RemoteFile(pathMapper.convertToRemote(path), isWin).getPath();
  }
}
