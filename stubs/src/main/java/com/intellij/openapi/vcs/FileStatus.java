// Stand-in for the host IDE's platform: the version-control status of a file, with only the members the parts call.
package com.intellij.openapi.vcs;

import java.awt.Color;

public final class FileStatus {
  /** Unchanged files have no colour of their own. */
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", null);
  public static final FileStatus MODIFIED = new FileStatus("MODIFIED", new Color(0x0032A0));
  public static final FileStatus ADDED = new FileStatus("ADDED", new Color(0x0A7700));

  private final String myId;
  private final Color myColor;

  private FileStatus(String id, Color color) {
    myId = id;
    myColor = color;
  }

  /** The colour files of this status are shown in; null for the default text colour. */
  public Color getColor() {
    return myColor;
  }

  @Override
  public String toString() {
    return myId;
  }
}
