// Stand-in for the host IDE's platform: helpers over files found by URL.
package com.intellij.openapi.vfs;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

public class VfsUtil extends VfsUtilCore {
  /** The local file of a file: URL, or null. */
  public static VirtualFile findFileByURL(URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByPath(Paths.get(url.toURI()).toString());
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }
}
