// Stand-in for the host IDE's remote-access framework: the host, port and sign-in of a remote machine.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost;
  private int myPort;
  private String myUserName;
  private String myPassword;
  private String myPassphrase;
  private String myPrivateKeyFile;
  private AuthType myAuthType = AuthType.PASSWORD;
  private boolean myStorePassword;
  private boolean myStorePassphrase;

  public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  public String getUserName() { return myUserName; }
  public void setUserName(String userName) { myUserName = userName; }
  public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  public String getPassphrase() { return myPassphrase; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType authType) { myAuthType = authType; }
  public boolean isStorePassword() { return myStorePassword; }
  public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  public boolean isStorePassphrase() { return myStorePassphrase; }
  public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }

  /** Takes the host, port and sign-in of the credentials. */
  public void copyFrom(RemoteCredentials credentials) {
    myHost = credentials.getHost();
    myPort = credentials.getPort();
    myUserName = credentials.getUserName();
    myPassword = credentials.getPassword();
    myPassphrase = credentials.getPassphrase();
    myPrivateKeyFile = credentials.getPrivateKeyFile();
    myAuthType = credentials.getAuthType();
    myStorePassword = credentials.isStorePassword();
    myStorePassphrase = credentials.isStorePassphrase();
  }

  public void copyTo(RemoteCredentialsHolder to) { to.copyFrom(this); }

  /** The address the credentials sign in to: ssh://user@host:port. */
  public static String getCredentialsString(RemoteCredentials credentials) {
    return "ssh://" + credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
  }

}
