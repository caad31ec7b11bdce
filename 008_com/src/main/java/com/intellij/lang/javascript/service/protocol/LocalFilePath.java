package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path on this machine inside a command or answer; the service's Gson turns it into the
 * interpreter's form of the path and back.
 */
public final class LocalFilePath {
  @NotNull private final String myPath;

  /**
   * Instances come only from create.
   */
  private LocalFilePath(@NotNull String path) {
    myPath = path;
  }

  @NotNull
  public static LocalFilePath create(@NotNull String path) {
    return new LocalFilePath(path);
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  /** The path of the value, or null for none. */
  @Nullable
  public static String getPath(@Nullable LocalFilePath path) {
    return path == null ? null : path.myPath;
  }

  @Override
  public String toString() {
    // Gives the bare path, so string concatenation yields the path itself.
    return myPath;
  }
}
