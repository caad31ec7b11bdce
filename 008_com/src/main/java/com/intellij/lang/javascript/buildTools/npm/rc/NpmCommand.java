package com.intellij.lang.javascript.buildTools.npm.rc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The package manager's commands a run configuration runs, as npm and as yarn names them. */
public enum NpmCommand {
  INSTALL("install", "install"),
  LINK("link", "link"),
  LIST("list", "list"),
  PACK("pack", "pack"),
  PUBLISH("publish", "publish"),
  RUN_SCRIPT("run", "run"),
  START("start", "start"),
  STOP("stop", "stop"),
  TEST("test", "test"),
  /**
   * Only the update command has a different yarn name ("upgrade"); every other command is named
   * the same by both.
   */
  UPDATE("update", "upgrade");

  private final String myNpmCliOption;
  private final String myYarnCliOption;

  NpmCommand(@NotNull String npmCliOption, @NotNull String yarnCliOption) {
    myNpmCliOption = npmCliOption;
    myYarnCliOption = yarnCliOption;
  }

  /** As npm names it. */
  @NotNull
  public String getCliOption() {
    return myNpmCliOption;
  }

  @NotNull
  public String getCliOption(boolean yarn) {
    return yarn ? myYarnCliOption : myNpmCliOption;
  }

  /** The command npm names so (as stored in a run configuration). */
  @Nullable
  public static NpmCommand findByCliOption(@Nullable String cliOption) {
    for (NpmCommand command : values()) {
      // Only npm's names are matched, since those are what a run configuration stores. A yarn-only
      // name such as "upgrade", or null, gives null.
      if (command.myNpmCliOption.equals(cliOption)) {
        return command;
      }
    }
    return null;
  }
}
