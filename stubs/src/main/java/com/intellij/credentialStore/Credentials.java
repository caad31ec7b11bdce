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

  public Credentials(String userName, OneTimeString password) { this(userName, password == null ? null : password.toCharArray()); }

  public String getUserName() { return myUserName; }

  public OneTimeString getPassword() { return myPassword == null ? null : new OneTimeString(myPassword); }

  public String getPasswordAsString() { return myPassword == null ? null : new String(myPassword); }

  @Override
  public boolean equals(Object o) {
    return o instanceof Credentials && java.util.Objects.equals(myUserName, ((Credentials)o).myUserName) &&
           java.util.Arrays.equals(myPassword, ((Credentials)o).myPassword);
  }

  @Override
  public int hashCode() { return java.util.Objects.hashCode(myUserName) * 31 + java.util.Arrays.hashCode(myPassword); }
}
