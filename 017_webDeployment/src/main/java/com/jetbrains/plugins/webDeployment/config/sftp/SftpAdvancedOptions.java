package com.jetbrains.plugins.webDeployment.config.sftp;

/**
 * The IDE-wide SFTP options: the SSH ciphers, key exchange and host key algorithms offered when connecting (empty: the
 * library's defaults).
 */
public class SftpAdvancedOptions implements Cloneable {
  private String myCiphers = "";
  private String myKex = "";
  private String myServerHostKey = "";

  public String getCiphers() { return myCiphers; }
  public void setCiphers(String ciphers) { myCiphers = ciphers; }
  public String getKex() { return myKex; }
  public void setKex(String kex) { myKex = kex; }
  public String getServerHostKey() { return myServerHostKey; }
  public void setServerHostKey(String serverHostKey) { myServerHostKey = serverHostKey; }

  /**
   * A shallow copy is enough because all fields are immutable strings. The catch cannot be
   * reached, since the class implements Cloneable.
   */
  @Override
  public SftpAdvancedOptions clone() {
    try {
      return (SftpAdvancedOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
