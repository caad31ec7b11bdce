// Stand-in for the host IDE's remote-access framework: the sign-in and paths of a remote interpreter, as values.
package com.intellij.remote;

public class RemoteSdkCredentialsHolder extends RemoteCredentialsHolder implements RemoteSdkCredentials {
  private String myInterpreterPath;
  private String myHelpersPath;
  private boolean myRunAsRootViaSudo;

  @Override public String getInterpreterPath() { return myInterpreterPath; }
  @Override public void setInterpreterPath(String interpreterPath) { myInterpreterPath = interpreterPath; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String helpersPath) { myHelpersPath = helpersPath; }
  @Override public boolean isRunAsRootViaSudo() { return myRunAsRootViaSudo; }
  public void setRunAsRootViaSudo(boolean runAsRootViaSudo) { myRunAsRootViaSudo = runAsRootViaSudo; }

  /** Takes the sign-in of the credentials, and the paths too when they are a remote interpreter's. */
  @Override
  public void copyFrom(RemoteCredentials credentials) {
    super.copyFrom(credentials);
    if (credentials instanceof RemoteSdkCredentials) {
      RemoteSdkCredentials sdk = (RemoteSdkCredentials)credentials;
      myInterpreterPath = sdk.getInterpreterPath();
      myHelpersPath = sdk.getHelpersPath();
      myRunAsRootViaSudo = sdk.isRunAsRootViaSudo();
    }
  }

}
