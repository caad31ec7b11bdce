package com.intellij.docker.compose.run.configuration;

import com.intellij.openapi.util.Key;

/**
 * The Docker Compose settings of a run configuration: the compose command line a run on a compose interpreter uses, its global
 * options (e.g. more files, "-f extra.yml") and the sub-command ("run", the default, or "up") with its options, without the service
 * (the interpreter's). Kept with the run configuration and handed to the run on its command line under {@link #KEY}.
 */
public class DockerComposeSettings {
  /**
   * The same key holds the settings as copyable data on the run configuration and as data on the
   * run's command line.
   */
  public static final Key<DockerComposeSettings> KEY = Key.create("DockerComposeSettings");

  /**
   * Starts empty, and an empty line reads as the default "run" with no options.
   */
  private String myCommandAndOptions = "";

  public String getCommandAndOptions() {
    return myCommandAndOptions;
  }

  public void setCommandAndOptions(String commandAndOptions) {
    myCommandAndOptions = commandAndOptions;
  }
}
