// Stand-in for the host IDE's remote-access framework: the sign-in of a remote interpreter with its paths there.
package com.intellij.remote;

public interface RemoteSdkCredentials extends RemoteCredentials {
  String getInterpreterPath();

  void setInterpreterPath(String interpreterPath);

  /** The folder on the remote machine the helpers are uploaded to. */
  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  boolean isRunAsRootViaSudo();
}
