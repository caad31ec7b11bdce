// Stand-in for the host IDE's platform: the type of files no registered type matches.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final FileType INSTANCE = new UnknownFileType();

  private UnknownFileType() { }

  @Override public String getName() { return "UNKNOWN"; }
  @Override public String getDescription() { return "Unknown"; }
  @Override public String getDefaultExtension() { return ""; }
  /**
   * Null in this stub; the platform returns an icon.
   */
  @Override public Icon getIcon() { return null; }
}
