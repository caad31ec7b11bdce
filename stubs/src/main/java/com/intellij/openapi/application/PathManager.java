// Stand-in for the host IDE's platform: the host's folders: its home (system property idea.home.path, else the working folder) and its temporary folder.
package com.intellij.openapi.application;

import java.io.File;

public final class PathManager {
  private PathManager() { }

  public static String getHomePath() {
    return System.getProperty("idea.home.path", new File("").getAbsolutePath());
  }

  /** The folder of the plug-ins that come with the host. */
  public static String getPreInstalledPluginsPath() { return getHomePath() + "/plugins"; }

  public static String getSystemPath() {
    return System.getProperty("idea.system.path", new File(getTempPath(), "system").getAbsolutePath());
  }

  /**
   * The JVM's temp folder; the host uses one under its system path.
   */
  public static String getTempPath() {
    return System.getProperty("java.io.tmpdir");
  }

  /** The config folder, as the settings store takes it: the system property host.config.path, else "config" in the working folder. */
  public static String getConfigPath() {
    return new File(System.getProperty("host.config.path", "config")).getAbsolutePath();
  }

  /** The path made absolute against the home path (an absolute path stays). */
  public static String getAbsolutePath(String path) {
    File file = new File(path);
    return (file.isAbsolute() ? file : new File(getHomePath(), path)).getAbsolutePath();
  }
}
