/*
 * Connects to the current project interpreter's remote host as a DEFAULT_SDK connector. It holds
 * its own copy of that interpreter's remote data and is named by the SDK id. Credentials and the
 * connector key are passed straight through from the copy.
 */
package com.jetbrains.python.remote.console;

import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.Consumer;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;

public class PyRemoteSdkConnector implements RemoteConnector {
  private final PyRemoteSdkAdditionalData myData;

  public PyRemoteSdkConnector(PyRemoteSdkAdditionalData data) {
    // All later calls read the object returned by copy(), not the caller's instance.
    myData = data.copy();
  }

  @Override
  public String getId() {
    return "";
  }

  @NotNull
  @Override
  public String getName() {
    return myData.getSdkId();
  }

  @NotNull
  @Override
  public RemoteConnectionType getType() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  @Override
  public void produceRemoteCredentials(final Consumer<? super RemoteCredentials> consumer) {
    myData.produceRemoteSdkCredentials(credentials -> consumer.consume(credentials));
  }

  @NotNull
  @Override
  public Object getConnectorKey() {
    return myData.getRemoteSdkDataKey();
  }
}
