// Stand-in for the host IDE's platform: one file of a downloadable set.
package com.intellij.util.download;

public interface DownloadableFileDescription {
  String getDownloadUrl();
}
