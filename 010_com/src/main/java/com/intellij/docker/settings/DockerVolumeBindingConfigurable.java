package com.intellij.docker.settings;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.remoteServer.configuration.RemoteServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/** The host folders of volume bindings as the Docker server names them and as this machine does. */
public final class DockerVolumeBindingConfigurable {
  /** A Windows drive as a machine's shared folder names it: /c/Users/me is C:/Users/me. */
  private static final Pattern MACHINE_DRIVE_PATH = Pattern.compile("^/([a-zA-Z])(/.*)?$");

  private DockerVolumeBindingConfigurable() {
  }

  /** The local path of a host folder of the server: on Windows a Docker machine names the drives as folders; else the path as it is. */
  @Nullable
  public static String toLocalPath(@Nullable RemoteServer<DockerCloudConfiguration> server, @Nullable String remotePath) {
    if (remotePath == null || !SystemInfo.isWindows || server == null || server.getConfiguration().getMachine() == null) return remotePath;
    Matcher matcher = MACHINE_DRIVE_PATH.matcher(remotePath);
    if (!matcher.matches()) return remotePath;
    return matcher.group(1).toUpperCase() + ":" + (matcher.group(2) == null ? "/" : matcher.group(2));
  }
}
