package com.jetbrains.plugins.webDeployment.config;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

/**
 * How files reach a server: over FTP, FTPS or SFTP, by copying to a mounted or local folder, or in place (the project folder is
 * the server's, nothing is transferred).
 */
public enum AccessType {
  /**
   * FTPS shares port 21 with FTP. MOUNT and LOCAL open no connection, so their port is 0.
   */
  FTP("FTP", 21),
  FTPS("FTPS", 21),
  SFTP("SFTP", 22),
  MOUNT("Local or mounted folder", 0),
  LOCAL("In place", 0);

  private final String myTitle;
  private final int myDefaultPort;

  AccessType(String title, int defaultPort) {
    myTitle = title;
    myDefaultPort = defaultPort;
  }

  public String getTitle() {
    return myTitle;
  }

  public Icon getIcon() {
    return AllIcons.Webreferences.Server;
  }

  public int getDefaultPort() {
    return myDefaultPort;
  }

  /** FTP, FTPS and SFTP reach another machine; a mounted or local folder does not. */
  public boolean isRemote() {
    // A new network type must be added here, or validateFast skips its host and port checks.
    return this == FTP || this == FTPS || this == SFTP;
  }
}
