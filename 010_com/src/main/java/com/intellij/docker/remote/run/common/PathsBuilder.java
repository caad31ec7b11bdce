package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Folders to take out of a container, each once: a folder below another one added is left out (it comes with its parent), and a
 * folder added after one of its subfolders takes the subfolder's place. E.g. /usr/lib/python3, /usr/lib/python3/dist-packages and
 * /usr/local/lib give /usr/lib/python3 and /usr/local/lib.
 */
public class PathsBuilder {
  private final List<String> myPaths = new ArrayList<>();

  private PathsBuilder() {
  }

  @NotNull
  public static PathsBuilder builder() {
    return new PathsBuilder();
  }

  @NotNull
  public PathsBuilder addPath(@NotNull String path) {
    String added = trimSlash(path);
    for (String known : myPaths) {
      if (isAncestor(known, added)) return this;
    }
    myPaths.removeIf(known -> isAncestor(added, known));
    myPaths.add(added);
    return this;
  }

  @NotNull
  public List<String> build() {
    return new ArrayList<>(myPaths);
  }

  private static boolean isAncestor(@NotNull String ancestor, @NotNull String path) {
    return path.equals(ancestor) || path.startsWith(ancestor.endsWith("/") ? ancestor : ancestor + "/");
  }

  private static String trimSlash(@NotNull String path) {
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }
}
