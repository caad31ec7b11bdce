// Stand-in for the host IDE's platform: the versions of downloadable file sets that a list describes.
package com.intellij.util.download;

import java.util.List;

public interface DownloadableFileSetVersions<F extends DownloadableFileSetDescription> {
  /** Reads the list(s): one description per set and version. */
  List<F> fetchVersions();
}
