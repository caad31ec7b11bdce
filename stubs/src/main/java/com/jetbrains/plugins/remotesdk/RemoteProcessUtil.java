// Stand-in for the host IDE's remote-SDK plug-in: command lines for a remote interpreter: the local interpreter path of the SDK
// becomes the remote one, and local paths the mapper can map (arguments, the working folder) become remote ones; others stay.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteFile;
import com.intellij.util.PathMapper;

public final class RemoteProcessUtil {
  private RemoteProcessUtil() { }

  /** The remote command (first its interpreter) and the remote working folder (one the mapper does not map stays as it is). */
  public static Pair<String[], String> buildRemoteCommandLine(PathMapper pathMapper, String[] command, String workingDir, String interpreterPath) {
    boolean isWin = RemoteFile.isWindowsPath(interpreterPath);
    String[] result = new String[command.length];
    for (int i = 0; i < command.length; i++) {
      if (i == 0) result[i] = interpreterPath;
      else result[i] = pathMapper.canReplaceLocal(command[i]) ? new RemoteFile(pathMapper.convertToRemote(command[i]), isWin).getPath() : command[i];
    }
    String remoteWorkingDir = workingDir != null && pathMapper.canReplaceLocal(workingDir)
                              ? new RemoteFile(pathMapper.convertToRemote(workingDir), isWin).getPath() : workingDir;
    return Pair.create(result, remoteWorkingDir);
  }
}
