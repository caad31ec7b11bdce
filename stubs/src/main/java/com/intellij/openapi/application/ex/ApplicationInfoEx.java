// Stand-in for the host IDE's platform: what the running application tells of itself.
package com.intellij.openapi.application.ex;

public class ApplicationInfoEx {
  private static final ApplicationInfoEx ourInstance = new ApplicationInfoEx();

  public static ApplicationInfoEx getInstanceEx() { return ourInstance; }

  /** The application's name with its version, as the host's settings name it (host.application.name), else the stand-in host's. */
  public String getFullApplicationName() { return System.getProperty("host.application.name", "Stand-in host"); }
}
