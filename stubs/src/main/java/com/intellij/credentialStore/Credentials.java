// Stand-in for the host IDE's credential store: a user name and its password (or passphrase).
package com.intellij.credentialStore;

public final class Credentials {
  private final String myUserName;
  private final char[] myPassword;

  public Credentials(String userName) { this(userName, (char[])null); }

  public Credentials(String userName, char[] password) {
    myUserName = userName;
    myPassword = password;
  }

  public Credentials(String userName, String password) { this(userName, password == null ? null : password.toCharArray()); }

  public String getUserName() { return myUserName; }

  public char[] getPassword() { return myPassword; }

  public String getPasswordAsString() { return myPassword == null ? null : new String(myPassword); }
}
