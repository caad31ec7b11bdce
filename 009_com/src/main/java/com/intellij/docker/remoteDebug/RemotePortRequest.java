package com.intellij.docker.remoteDebug;

import org.jetbrains.annotations.NotNull;

/**
 * A port a run needs from the container: the local port the run connects to, forwarded to a port of the container (the same one
 * unless the user chose another).
 */
public class RemotePortRequest {
  private final String myId;
  private final String myPresentableDescription;
  private final boolean myMainDebugPort;
  /**
   * Mutable, so the run configuration can set it after creation.
   */
  private int myLocalPort;
  /**
   * -1 means no container port was chosen, and the local port is used instead.
   */
  private int myRemotePort = -1;

  public RemotePortRequest(@NotNull String id, @NotNull String presentableDescription, int localPort, boolean mainDebugPort) {
    myId = id;
    myPresentableDescription = presentableDescription;
    myLocalPort = localPort;
    myMainDebugPort = mainDebugPort;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getPresentableDescription() {
    return myPresentableDescription;
  }

  public boolean isMainDebugPort() {
    return myMainDebugPort;
  }

  public int getLocalPort() {
    return myLocalPort;
  }

  public void setLocalPort(int localPort) {
    myLocalPort = localPort;
  }

  /** The container's port the user chose, -1 when none. */
  public int getRemotePort() {
    return myRemotePort;
  }

  public void setRemotePort(int remotePort) {
    myRemotePort = remotePort;
  }

  /**
   * For example, local 5005 with remote -1 gives 5005, and with remote 8000 gives 8000.
   */
  public int getEffectiveRemotePort() {
    return myRemotePort == -1 ? myLocalPort : myRemotePort;
  }
}
