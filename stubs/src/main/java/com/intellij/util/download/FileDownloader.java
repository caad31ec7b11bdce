// Stand-in for the host IDE's platform: downloads the files of a set into a folder.
package com.intellij.util.download;

import com.intellij.openapi.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface FileDownloader {
  /** Downloads each file into the folder (made when missing) under its default name; the files with their descriptions. */
  List<Pair<File, DownloadableFileDescription>> download(File targetDir) throws IOException;
}
