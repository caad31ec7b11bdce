// Stand-in for the host IDE's remote-access framework: the credentials of a web deployment server (its id and name, and the
// SSH sign-in it uses).
package com.intellij.remote;

public class WebDeploymentCredentialsHolder {
  private String myWebServerConfigId;
  private String myWebServerConfigName;
  private final RemoteCredentialsHolder mySshCredentials = new RemoteCredentialsHolder();

  public WebDeploymentCredentialsHolder() { }

  public WebDeploymentCredentialsHolder(String webServerConfigId, String webServerConfigName, RemoteCredentials credentials) {
    myWebServerConfigId = webServerConfigId;
    myWebServerConfigName = webServerConfigName;
    mySshCredentials.copyFrom(credentials);
  }

  public String getWebServerConfigId() { return myWebServerConfigId; }

  public String getWebServerConfigName() { return myWebServerConfigName; }

  public RemoteCredentialsHolder getSshCredentials() { return mySshCredentials; }

  /** How the credentials are named to the user: the server's name and id. */
  public String getCredentialsId() { return "sftp://" + myWebServerConfigName + " (" + myWebServerConfigId + ")"; }
}
