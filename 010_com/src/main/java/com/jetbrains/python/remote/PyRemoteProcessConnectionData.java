package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkException;

import org.jetbrains.annotations.NotNull;

/** What a process of a remote interpreter is started with: an id of the connection and how the process reaches this machine. */
public interface PyRemoteProcessConnectionData {
  @NotNull
  String getId();

  @NotNull
  String getInterpreterPath();

  @NotNull
  PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() throws RemoteSdkException;
}
