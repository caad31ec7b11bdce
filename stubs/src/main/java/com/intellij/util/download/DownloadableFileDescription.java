// Stand-in for the host IDE's platform: one file of a downloadable set.
package com.intellij.util.download;

public interface DownloadableFileDescription {
  String getDownloadUrl();

  /** The name the file gets in the folder it is downloaded into. */
  String getDefaultFileName();

  String getPresentableFileName();
}
