package com.intellij.docker.remoteDebug;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run (a remote debug session) asks of the container started before it: the ports to forward.
 */
public class RemoteServerRequest {
  private final RemotePortRequest[] myPortRequests;

  public RemoteServerRequest(RemotePortRequest @NotNull ... portRequests) {
    // The array is kept as given, and getPortRequests returns that same array.
    myPortRequests = portRequests;
  }

  public RemotePortRequest @NotNull [] getPortRequests() {
    return myPortRequests;
  }

  @Nullable
  public RemotePortRequest findPortRequest(@NotNull String id) {
    // The first request with that id, or null if none has it.
    for (RemotePortRequest request : myPortRequests) if (request.getId().equals(id)) return request;
    return null;
  }

  @Nullable
  public RemotePortRequest findMainDebugPortRequest() {
    // The first request marked as the main debug port, or null.
    for (RemotePortRequest request : myPortRequests) if (request.isMainDebugPort()) return request;
    return null;
  }
}
