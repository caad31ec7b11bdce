// Stand-in for the host IDE's platform: a named, versioned set of files to download.
package com.intellij.util.download;

import java.util.List;

public interface DownloadableFileSetDescription {
  String getName();

  String getVersionString();

  List<? extends DownloadableFileDescription> getFiles();
}
