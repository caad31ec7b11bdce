package com.intellij.docker.exec;

import org.jetbrains.annotations.NotNull;

/**
 * A command the user ran in containers of an image, offered again for that image.
 */
public class ExecCommand {
  private final String myImageId;
  private final String myCommand;

  /**
   * Both parts are required; loadState skips stored entries missing either.
   */
  public ExecCommand(@NotNull String imageId, @NotNull String command) {
    myImageId = imageId;
    myCommand = command;
  }

  @NotNull
  public String getImageId() {
    return myImageId;
  }

  @NotNull
  public String getCommand() {
    return myCommand;
  }
}
