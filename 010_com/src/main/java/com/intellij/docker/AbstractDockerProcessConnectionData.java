package com.intellij.docker;

import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;

import org.jetbrains.annotations.NotNull;

/**
 * What a process of a Docker interpreter runs with: the SDK's interpreter and helpers paths and its Docker server, found by the
 * account name its credentials keep (looked up on each call, so a renamed or removed server fails the call).
 */
public abstract class AbstractDockerProcessConnectionData {
  @NotNull private final RemoteSdkAdditionalData<?> myCommonCredentials;

  protected AbstractDockerProcessConnectionData(@NotNull RemoteSdkAdditionalData<?> commonCredentials) {
    myCommonCredentials = commonCredentials;
  }

  public String getInterpreterPath() {
    return myCommonCredentials.getInterpreterPath();
  }

  public String getHelpersPath() {
    return myCommonCredentials.getHelpersPath();
  }

  /** The name of the Docker server the credentials name. */
  protected abstract String getDockerAccountName();

  /**
   * Never returns null. The server is looked up on every call and never kept.
   */
  @NotNull
  public RemoteServer<DockerCloudConfiguration> getRemoteServer() throws RemoteSdkException {
    // A null name skips the lookup and fails like an unknown one, with 'null' in the message.
    String accountName = getDockerAccountName();
    RemoteServer<DockerCloudConfiguration> server =
      accountName == null ? null : RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
    if (server == null) throw new RemoteSdkException("Docker server '" + accountName + "' of the interpreter is not set up");
    return server;
  }

  @NotNull
  public DockerCloudConfiguration getAccount() throws RemoteSdkException {
    // Throws as getRemoteServer does when the server is gone.
    return getRemoteServer().getConfiguration();
  }
}
